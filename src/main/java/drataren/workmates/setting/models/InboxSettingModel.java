/*
 * Serializable pair of inbox delivery flags, both false unless set.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class InboxSettingModel implements Serializable {

    public boolean push;
    public boolean email;
}
