/*
 * Serializable root of the older settings tree. The constructor builds every nested section, so a
 * fresh instance has no null children. Two helpers read application flags through tenant.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class SettingsModel implements Serializable {

    public boolean soundsApp;
    public PushSettingsModel push;
    public EmailSettingsModel email;
    public TenantSettingsModel tenant;
    public TaskSettingModel task;

    public SettingsModel() {
        this.soundsApp = true;
        this.push = new PushSettingsModel();
        this.email = new EmailSettingsModel();
        this.tenant = new TenantSettingsModel();
        this.task = new TaskSettingModel();
    }

    /**
     * The fields are public and can be reassigned to null after construction, so a null tenant or
     * applicationSettings returns false instead of throwing.
     */
    public boolean isKudosWithRewards(){
       if(tenant != null && tenant.applicationSettings != null){
           return tenant.applicationSettings.isKudosWithRewardsEnabled;
       }
       return false;
    }

    /**
     * Uses the same null guard as isKudosWithRewards but reads isTimeOffEnabled.
     */
    public boolean isTimeOffEnabled(){
        if(tenant != null && tenant.applicationSettings != null){
            return tenant.applicationSettings.isTimeOffEnabled;
        }
        return false;
    }
}
