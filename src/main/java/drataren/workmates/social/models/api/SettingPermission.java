/*
 * Serializable flags for whether the notify-audience and comments-enabled post settings may be
 * changed.
 */
package drataren.workmates.social.models.api;

import java.io.Serializable;

public class SettingPermission implements Serializable {
    public boolean canUpdateNotifyAudienceSetting;
    public boolean canUpdateAreCommentsEnabledSetting;
}
