/*
 * Represents a system message in one of three exclusive forms: a list of people ids, a leave
 * notice, or a group-name text. Each public constructor funnels into the private one, filling its
 * own field and leaving the others null or false, and every form is typed SYSTEM_MESSAGE.
 */
package drataren.workmates.chat.chatDetail.models;

import java.util.List;

public class ChatSystemMessage extends ChatItem {
    public final boolean isGroupMessage;
    public final boolean isLeaveMessage;
    public final String groupNameMessage;
    public final List<String> peopleIds;

    public ChatSystemMessage(List<String> ids) {
        this(ids, false, null, false);
    }

    public ChatSystemMessage(boolean isLeaveMessage) {
        this(null, isLeaveMessage, null, false);
    }

    public ChatSystemMessage(String groupNameMessage) {
        // Only this form sets isGroupMessage to true.
        this(null, false, groupNameMessage, true);
    }

    private ChatSystemMessage(List<String> peopleIds, boolean isLeaveMessage, String groupNameMessage, boolean isGroupMessage) {
        messageType = ChatItemType.SYSTEM_MESSAGE;
        this.peopleIds = peopleIds;
        this.isLeaveMessage = isLeaveMessage;
        this.groupNameMessage = groupNameMessage;
        this.isGroupMessage = isGroupMessage;
    }

    @Override
    public String getData() {
        // The data is the temporary id, since no text field exists.
        return tempId;
    }
}
