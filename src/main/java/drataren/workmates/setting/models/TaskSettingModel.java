/*
 * Serializable pair of task reminder settings held as strings, both null unless set.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class TaskSettingModel implements Serializable {

    public String dueSoonReminderNotificationTime;
    public String dueSoonRepeatedReminderRepeatedDays;
}
