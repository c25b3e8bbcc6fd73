/*
 * Serializable bundle of a thread, a message, unread total and pin changes; deleteType holds a raw
 * code matching DeleteType.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;
import java.util.ArrayList;

public class InboxItem implements Serializable {
    public ThreadItem thread;
    public MessageItem message;
    public int totalUnread;
    public MessageItem pinnedMessage;
    public ArrayList<Long> unpinnedMessageIds;
    public int deleteType;
}
