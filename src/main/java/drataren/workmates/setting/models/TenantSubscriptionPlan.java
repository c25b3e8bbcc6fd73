/*
 * Tenant plan enum; Gson reads and writes each constant by its @SerializedName string, which
 * equals its Java name. getValue exposes a separate int code from 1 to 4.
 */
package drataren.workmates.setting.models;

import com.google.gson.annotations.SerializedName;

public enum TenantSubscriptionPlan {
    @SerializedName("Custom")
    Custom(1),
    @SerializedName("Onboard")
    Onboard(2),
    @SerializedName("Workmates")
    Workmates(3),
    @SerializedName("TrialOnboard")
    TrialOnboard(4);

    private final int _value;

    private TenantSubscriptionPlan(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
