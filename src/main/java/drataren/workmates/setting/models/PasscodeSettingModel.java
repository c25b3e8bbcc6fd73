/*
 * Serializable passcode lock state; the constructor turns fingerprint on and seeds timeout and
 * remaining attempts from the defaults (5 and 3), while other flags start false and passcode and
 * startBackgroundTime start null.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;
import java.util.Date;

public class PasscodeSettingModel implements Serializable {
    public static final int DEFAULT_TIMEOUT = 5;
    public static final int DEFAULT_ATTEMPTS = 3;
    public static final int MINIMUM_PASSCODE_CHARACTER = 4;

    public int timeout;
    public int attemptRemaining;
    public boolean is3TimesFailed;
    public boolean isTimeOut;
    public boolean forceLogout;
    public boolean allowFingerprint;
    public String passcode;
    public boolean isPasscodeEnable;
    public Date startBackgroundTime;

    public PasscodeSettingModel() {
        this.allowFingerprint = true;
        this.timeout =DEFAULT_TIMEOUT;
        this.attemptRemaining =DEFAULT_ATTEMPTS;
    }
}
