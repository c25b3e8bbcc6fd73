package drataren.workmates.setting.models;

import java.io.Serializable;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * Serializable tenant configuration for the older settings tree, with predicates layered over the
 * raw fields. The plan checks compare subscriptionPlan with a TenantSubscriptionPlan constant's
 * name. The Workmates and channel checks treat a null nested object as disabled. The constructor
 * creates applicationSettings but leaves administratorSettings and subscriptionPlan null, so a
 * fresh instance fails every plan check and isChannelEnabled.
 */
public class TenantSettingsModel implements Serializable {

    public String subscriptionPlan;
    public boolean isDashboardEnabled;
    public boolean areSocialNetworksEnabled;
    public boolean isHomepageEnabled;
    public boolean isChatEnabled;
    public boolean isTestTenant;
    public boolean showCompanyNetwork;
    public boolean showDirectory;
    public boolean isTimeOffBalanceTrackingEnabled;
    public boolean isSpotlightEnabled;
    public boolean isMessagingEnabled;
    public TenantApplicationSettingsModel applicationSettings;
    public AdministratorSettingModel administratorSettings;

    public TenantSettingsModel() {
        this.applicationSettings = new TenantApplicationSettingsModel();
    }

    public boolean isOnboardTenant() {
        // Matches when StringHelper.equals reports subscriptionPlan equal to the text "Onboard",
        // the enum constant's name rather than its int value 2.
        return StringHelper.equals(this.subscriptionPlan, TenantSubscriptionPlan.Onboard.name());
    }

    public boolean isWorkmateTenant() {
        return StringHelper.equals(this.subscriptionPlan, TenantSubscriptionPlan.Workmates.name());
    }

    /**
     * A null applicationSettings counts as Workmates disabled.
     */
    public boolean isNotWMTenantAndWMEnabled() {
        // For example, a Custom-plan tenant with isWorkmatesEnabled true returns true, while a
        // Workmates-plan tenant returns false whatever the flag says.
        return !isWorkmateTenant() && this.applicationSettings != null && this.applicationSettings.isWorkmatesEnabled;
    }

    public boolean isTrialOnboardTenant() {
        return StringHelper.equals(this.subscriptionPlan, TenantSubscriptionPlan.TrialOnboard.name());
    }

    public boolean isWorkmateAndChatEnabled() {
        // Needs both the tenant-level chat flag and the application Workmates flag; either being
        // false, or a null applicationSettings, gives false.
        return this.isChatEnabled && this.applicationSettings != null && this.applicationSettings.isWorkmatesEnabled;
    }

    public boolean isWorkmatesEnabled() {
        return this.applicationSettings != null && this.applicationSettings.isWorkmatesEnabled;
    }

    public boolean isChannelEnabled() {
        // The constructor never creates administratorSettings, so this returns false until that
        // object is assigned.
        return this.administratorSettings != null && this.administratorSettings.isChannelEnabled;
    }
}
