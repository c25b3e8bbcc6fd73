/*
 * Fetches the settings endpoint and spreads the result over two stores. backgroundExecutor issues
 * a GET for a NewSettingModel, run under OnlineRetryAction. applyChangeOnBackground first converts
 * the response into the Java SettingStore's models: a SettingsModel built by AccountHelper, plus
 * an ExtraSettingModel of tenant flags. It then builds a parallel SettingModel tree for the Kotlin
 * SettingStore. Finally it copies three derived flags across, which are read from
 * SettingStore.instance rather than from the response.
 */
package drataren.workmates.setting.store.actions;

import java.util.Date;

import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.kotlin.setting.model.AdministratorSettingModel;
import drataren.workmates.kotlin.setting.model.EmailSettingModel;
import drataren.workmates.kotlin.setting.model.InAppSettingModel;
import drataren.workmates.kotlin.setting.model.PushSettingModel;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.model.TenantApplicationSettingModel;
import drataren.workmates.kotlin.setting.model.TenantSettingModel;
import drataren.workmates.setting.models.ExtraAdministratorSettingModel;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.ExtraTenantSettingModel;
import drataren.workmates.setting.models.NewSettingModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.store.OnlineRetryAction;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class GetSettingsAction extends OnlineRetryAction<SettingStore.State, NewSettingModel>
{
    @Override
    public void applyChangeOnBackground(SettingStore.State state, NewSettingModel result)
    {
        // A null response leaves both stores untouched. The GET below passes null as its third
        // argument, the slot SyncCoreHrPresentModel fills with a default value.
        if(result == null)
            return;

        SettingsModel model = AccountHelper.toSettings(result);
        // Each nested object is created before any flag is set, so the flags below can be assigned
        // without further null checks.
        ExtraSettingModel extraModel = new ExtraSettingModel();
        extraModel.tenant = new ExtraTenantSettingModel();
        extraModel.tenant.administratorSettings = new ExtraAdministratorSettingModel();
        // Each flag falls back to false when result.tenant is missing. For example, a response
        // with no tenant section yields enableTimeFrameEdit false.
        extraModel.tenant.enableTimeFrameEdit = result.tenant != null && result.tenant.enableTimeFrameEdit;
        extraModel.tenant.isTimeOffTrackingByDay = result.tenant != null && result.tenant.isTimeOffTrackingByDay;
        extraModel.tenant.allowOverlappingRequest = result.tenant != null && result.tenant.allowOverlappingRequest;
        extraModel.tenant.isEmployeeSkillSectionEnabled = result.tenant != null && result.tenant.isEmployeeSkillSectionEnabled;
        // Giphy needs both tenant and administratorSettings present; if either is null, the flag
        // is false.
        extraModel.tenant.administratorSettings.isGiphyEnabled =
                result.tenant != null && result.tenant.administratorSettings != null && result.tenant.administratorSettings.isGiphyEnabled;
        // Both Java store updates happen here, before any part of the Kotlin mirror is built.
        state.updateExtraModel(extraModel);
        state.updateModel(model);
        // Mirror the settings into the Kotlin setting store
        SettingModel settingModel = new SettingModel();
        // Every sub-model is created up front even when its section of the response is null. The
        // Kotlin store therefore always receives a full tree, with default values in the missing
        // parts instead of null children.
        PushSettingModel pushSettingModel = new PushSettingModel();
        EmailSettingModel emailSettingModel = new EmailSettingModel();
        InAppSettingModel inAppSettingModel = new InAppSettingModel();
        TenantSettingModel tenantSettingModel = new TenantSettingModel();
        // The push section carries only followPostComments. The email and in-app sections below
        // copy their fields one-to-one.
        if(result.push != null) {
            pushSettingModel.setFollowPostComments(result.push.followPostComments);
        }
        if(result.email != null) {
            emailSettingModel.setPosts(result.email.posts);
            emailSettingModel.setComments(result.email.comments);
            emailSettingModel.setMentions(result.email.mentions);
            emailSettingModel.setReactions(result.email.reactions);
            emailSettingModel.setDailyDigest(result.email.dailyDigest);
            emailSettingModel.setFollowPostComments(result.email.followPostComments);
        }
        if(result.inApp != null) {
            inAppSettingModel.setComments(result.inApp.comments);
            inAppSettingModel.setMentions(result.inApp.mentions);
            inAppSettingModel.setReactions(result.inApp.reactions);
            inAppSettingModel.setFollowPostComments(result.inApp.followPostComments);
        }
        // Tenant scalars are copied one-to-one. When tenant is null, they are all skipped and
        // TenantSettingModel keeps its defaults.
        if(result.tenant != null) {
            Date extraChannelVisibleDateToHrAdmin = result.tenant.extraChannelVisibleDateToHrAdmin;
            tenantSettingModel.setPageEnabled(result.tenant.isPageEnabled);
            tenantSettingModel.setSubscriptionPlan(result.tenant.subscriptionPlan);
            tenantSettingModel.setHomepageEnabled(result.tenant.isHomepageEnabled);
            tenantSettingModel.setExtraChannelVisibleDateToHrAdmin(extraChannelVisibleDateToHrAdmin);
            tenantSettingModel.setPhoneLoginEnabled(result.tenant.isPhoneLoginEnabled);
            tenantSettingModel.setLocalizationEnabled(result.tenant.isLocalizationEnabled);
            tenantSettingModel.setCustomCoreHrHostName(result.tenant.customCoreHrHostName);
            tenantSettingModel.setSmsNotificationEnabled(result.tenant.isSmsNotificationEnabled);
            tenantSettingModel.setWorkmatesBirthdayPostStyle(result.tenant.workmatesBirthdayPostStyle);
            tenantSettingModel.setUploadImageSignatureEnabled(result.tenant.isUploadImageSignatureEnabled);
            tenantSettingModel.setWorkmatesAnniversaryPostStyle(result.tenant.workmatesAnniversaryPostStyle);
            tenantSettingModel.setShouldHideOtherCalendarProfiles(result.tenant.shouldHideOtherCalendarProfiles);
            tenantSettingModel.setWorkmatesStaticPostStyleEnabled(result.tenant.isWorkmatesStaticPostStyleEnabled);
            tenantSettingModel.setWorkmatesBirthdayPostCustomBackground(result.tenant.workmatesBirthdayPostCustomBackground);
            tenantSettingModel.setMaxLengthOfShortLinkInSmsNotification(result.tenant.maxLengthOfShortLinkInSmsNotification);
            tenantSettingModel.setWorkmatesAnniversaryPostCustomBackground(result.tenant.workmatesAnniversaryPostCustomBackground);
        }
        // The administrator and application models are built even without a tenant section. They
        // are attached unconditionally further down, so tenantSettingModel always has both
        // children.
        AdministratorSettingModel administratorSettingModel = new AdministratorSettingModel();
        if(result.tenant != null && result.tenant.administratorSettings != null) {
            administratorSettingModel.setGiphyEnabled(result.tenant.administratorSettings.isGiphyEnabled);
            administratorSettingModel.setFeelingEnabled(result.tenant.administratorSettings.isFeelingEnabled);
            administratorSettingModel.setCanCreateNewHirePost(result.tenant.administratorSettings.canCreateNewHirePost);
            administratorSettingModel.setPostCensoringEnabled(result.tenant.administratorSettings.isPostCensoringEnabled);
            administratorSettingModel.setCanCreatePromotionPost(result.tenant.administratorSettings.canCreatePromotionPost);
            administratorSettingModel.setCompanyAnnouncementEnabled(result.tenant.administratorSettings.isCompanyAnnouncementEnabled);
        }
        TenantApplicationSettingModel tenantApplicationSettingModel = new TenantApplicationSettingModel();
        if(result.tenant != null && result.tenant.applicationSettings != null) {
            tenantApplicationSettingModel.setKudosEnabled(result.tenant.applicationSettings.isKudosEnabled);
            tenantApplicationSettingModel.setPortalEnabled(result.tenant.applicationSettings.isPortalEnabled);
            tenantApplicationSettingModel.setSurveysEnabled(result.tenant.applicationSettings.isSurveysEnabled);
            tenantApplicationSettingModel.setTimeOffEnabled(result.tenant.applicationSettings.isTimeOffEnabled);
            tenantApplicationSettingModel.setGiftCardEnabled(result.tenant.applicationSettings.isGiftCardEnabled);
            tenantApplicationSettingModel.setWorkmatesEnabled(result.tenant.applicationSettings.isWorkmatesEnabled);
            tenantApplicationSettingModel.setTimeClockEnabled(result.tenant.applicationSettings.isTimeClockEnabled);
            tenantApplicationSettingModel.setCustomRewardEnabled(result.tenant.applicationSettings.isCustomRewardEnabled);
            tenantApplicationSettingModel.setTransferPointEnabled(result.tenant.applicationSettings.isTransferPointEnabled);
            tenantApplicationSettingModel.setSpendingLimitEnabled(result.tenant.applicationSettings.isSpendingLimitEnabled);
            tenantApplicationSettingModel.setKudosWithRewardsEnabled(result.tenant.applicationSettings.isKudosWithRewardsEnabled);
        }
        // Children are attached only after they are filled, and the whole tree goes to the Kotlin
        // store in a single updateSettingModel call.
        tenantSettingModel.setApplicationSettings(tenantApplicationSettingModel);
        tenantSettingModel.setAdministratorSettings(administratorSettingModel);
        settingModel.setTenant(tenantSettingModel);
        settingModel.setEmail(emailSettingModel);
        settingModel.setInApp(inAppSettingModel);
        settingModel.setPush(pushSettingModel);
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().updateSettingModel(settingModel);
        // These three Companion flags come from the Java SettingStore's getters, not from the
        // response, so they mirror whatever that store reports at this point.
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setSkillEnabled(SettingStore.instance.isSkillEnabled());
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setTimeOffEnabled(SettingStore.instance.isTimeOffEnabled());
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setWorkmatesTenant(SettingStore.instance.isWorkmateTenant());
    }


    /**
     * A plain GET of the settings URL, deserialized straight into NewSettingModel.
     */
    @Override
    protected Observable<NewSettingModel> backgroundExecutor()
    {
        String url = WebApiUrl.getSettingsUrl();
        return NetworkHelper.rx_2.get(NewSettingModel.class, url, null);
    }


    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }
}
