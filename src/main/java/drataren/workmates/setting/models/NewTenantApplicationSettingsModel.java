/*
 * Serializable set of sixteen per-tenant application switches, each false by default. It holds the
 * same ten flags as TenantApplicationSettingsModel plus time clock, gift card, custom reward,
 * portal, transfer point and surveys. It is a separate class rather than a subclass, so the two
 * cannot be used in place of each other.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class NewTenantApplicationSettingsModel implements Serializable {

    public boolean isTimeClockEnabled;
    public boolean isKudosEnabled;
    public boolean isKudosWithRewardsEnabled;
    public boolean isTimeOffEnabled;
    public boolean isGiftCardEnabled;
    public boolean isCustomRewardEnabled;
    public boolean isOnboardEnabled;
    public boolean isOffboardEnabled;
    public boolean isWorkmatesEnabled;
    public boolean isPeopleEnabled;
    public boolean isPortalEnabled;
    public boolean isBenefitEnabled;
    public boolean isSpendingLimitEnabled;
    public boolean isTransferPointEnabled;
    public boolean isSurveysEnabled;
    public boolean isAssetEnabled;
}
