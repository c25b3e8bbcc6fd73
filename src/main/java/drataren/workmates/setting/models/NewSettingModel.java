/*
 * Serializable root of the newer settings tree; unlike SettingsModel, its nested sections start
 * null and only soundsApp defaults true.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class NewSettingModel implements Serializable {

    public boolean soundsApp = true;
    public NewPushSettingsModel push;
    public NewEmailSettingsModel email;
    public NewInAppSettingsModel inApp;
    public NewTenantSettingModel tenant;
    public TaskSettingModel task;
}
