/*
 * Serializable holder for a thread's total unread count.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;

public class ThreadUnread implements Serializable {
    public int totalUnread;
}
