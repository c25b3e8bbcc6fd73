/*
 * Serializable pair of email preference flags, both false unless set.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class EmailSettingsModel implements Serializable {
    public boolean weeklyDigest;
    public boolean feedNotifications;
}
