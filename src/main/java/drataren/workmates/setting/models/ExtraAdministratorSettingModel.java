/*
 * Serializable holder of a single administrator flag, false unless set.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class ExtraAdministratorSettingModel implements Serializable {

    public boolean isGiphyEnabled;
}
