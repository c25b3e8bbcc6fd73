/*
 * Adds one flag to PushSettingsModel; the implicit constructor still runs the parent's four true
 * defaults.
 */
package drataren.workmates.setting.models;

public class NewPushSettingsModel extends PushSettingsModel {

    public boolean followPostComments;
}
