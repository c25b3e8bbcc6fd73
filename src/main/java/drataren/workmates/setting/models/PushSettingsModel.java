/*
 * Serializable push notification preferences: boolean toggles plus three task settings held as
 * strings.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class PushSettingsModel implements Serializable {

    public boolean mentions;
    public boolean reactions;
    public boolean comments;
    public boolean chats;

    public String newTasks;
    public String dueSoonReminders;
    public String updatedTaskStatus;

    public boolean birthdays;
    public boolean anniversaries;

    /**
     * Turns on mentions, reactions, comments and chats; birthdays and anniversaries stay false and
     * the three task strings stay null.
     */
    public PushSettingsModel() {
        this.mentions = true;
        this.reactions = true;
        this.comments = true;
        this.chats = true;
    }
}
