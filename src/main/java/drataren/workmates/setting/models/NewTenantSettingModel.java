/*
 * Serializable tenant configuration for the newer settings tree: the plan name, many feature
 * flags, birthday and anniversary post styles, and nested administrator and application settings.
 * Only primitive fields have defaults, false or 0. The plan, styles, backgrounds, date, host name
 * and nested models all start null, so readers must null-check them. Unlike TenantSettingsModel,
 * it has no constructor and no helper predicates.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.kotlin.feed.model.PostBackgroundModel;
import drataren.workmates.kotlin.setting.model.PostStyleType;

public class NewTenantSettingModel implements Serializable {

    public String subscriptionPlan;
    public boolean areSocialNetworksEnabled;
    public boolean isDashboardEnabled;
    public boolean isHomepageEnabled;
    public boolean isSmsNotificationEnabled;
    public boolean isSpotlightEnabled;
    public boolean isPhoneLoginEnabled;
    public boolean shouldDisplayTimeIn12HourFormat;

    public boolean isUploadImageSignatureEnabled;
    public boolean isPageEnabled;
    public boolean isChatEnabled;
    public boolean isTestTenant;
    public boolean isMessagingEnabled;
    public boolean isLocalizationEnabled;

    public boolean showCompanyNetwork;
    public boolean showDirectory;
    public boolean isTimeOffBalanceTrackingEnabled;
    public boolean shouldHideOtherCalendarProfiles;
    public boolean isEmployeeSkillSectionEnabled;
    public boolean isTimeOffTrackingByDay;
    public boolean enableTimeFrameEdit;
    public boolean allowOverlappingRequest;
    public int maxLengthOfShortLinkInSmsNotification;

    /**
     * Birthday and anniversary posts each pair a style with an optional custom background object;
     * all four fields stay null until assigned.
     */
    public PostStyleType workmatesBirthdayPostStyle;
    public PostBackgroundModel workmatesBirthdayPostCustomBackground;
    public PostStyleType workmatesAnniversaryPostStyle;
    public PostBackgroundModel workmatesAnniversaryPostCustomBackground;

    /**
     * Typed as the newer administrator subclass, so it carries the four base switches plus the
     * five post and feed flags.
     */
    public NewAdministratorSettingModel administratorSettings;

    public boolean isWorkmatesStaticPostStyleEnabled;
    public Date extraChannelVisibleDateToHrAdmin;

    public String customCoreHrHostName;

    public NewTenantApplicationSettingsModel applicationSettings;

}
