/*
 * Adds six email notification flags on top of the inherited weeklyDigest and feedNotifications
 * fields.
 */
package drataren.workmates.setting.models;

public class NewEmailSettingsModel extends EmailSettingsModel {

    public boolean comments;
    public boolean followPostComments;
    public boolean posts;
    public boolean mentions;
    public boolean reactions;
    public boolean dailyDigest;
}
