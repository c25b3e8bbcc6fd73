/*
 * Serializable set of ten per-tenant application switches, each false by default;
 * TenantSettingsModel creates one, and the Workmates, kudos and time-off helpers read from it.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class TenantApplicationSettingsModel implements Serializable {

    public boolean isKudosEnabled;
    public boolean isKudosWithRewardsEnabled;
    public boolean isTimeOffEnabled;
    public boolean isOnboardEnabled;
    public boolean isOffboardEnabled;
    public boolean isWorkmatesEnabled;
    public boolean isPeopleEnabled;
    public boolean isBenefitEnabled;
    public boolean isSpendingLimitEnabled;
    public boolean isAssetEnabled;
}
