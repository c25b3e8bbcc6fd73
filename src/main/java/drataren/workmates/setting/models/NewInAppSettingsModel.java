/*
 * Serializable set of four in-app notification flags, each false unless set.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class NewInAppSettingsModel implements Serializable {

    public boolean comments;
    public boolean followPostComments;
    public boolean mentions;
    public boolean reactions;
}
