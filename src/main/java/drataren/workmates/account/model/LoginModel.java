/*
 * Groups the three results that AuthenticationStore.State.login consumes: the authentication model
 * it stores, plus the settings and core HR data it applies to the settings store.
 */
package drataren.workmates.account.model;

import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.setting.models.SettingsModel;

public class LoginModel {
    public final SettingsModel settingsModel;
    public final AuthenticationModel authenticationModel;
    public final CoreHrPresentAPIModel coreHrPresentAPIModel;

    /**
     * The authentication model comes first here, although it is declared second among the fields.
     */
    public LoginModel(AuthenticationModel authenticationModel,
                      SettingsModel settingsModel,
                      CoreHrPresentAPIModel coreHrPresentAPIModel){
        this.settingsModel = settingsModel;
        this.authenticationModel = authenticationModel;
        this.coreHrPresentAPIModel = coreHrPresentAPIModel;
    }
}
