/*
 * Serializable page of threads plus the total unread count.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;
import java.util.List;

public class ThreadResult implements Serializable {
    public List<ThreadItem> threads;
    public int totalUnread;
}
