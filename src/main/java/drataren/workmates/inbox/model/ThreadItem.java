/*
 * Inbox conversation entity keyed by an integer id, carrying its members, last message, pin,
 * favorite, archive and unread state.
 */
package drataren.workmates.inbox.model;

import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.utilities.StringHelper;

public class ThreadItem extends EntityBase<Integer> {
    public int id;
    public String name;
    public String data;
    public List<Member> members;
    public MessageItem lastMessage;
    public Date pinnedAt;
    public Date updatedAt;
    /**
     * Threads start active unless set otherwise.
     */
    public boolean active = true;
    public boolean isFavorited;
    public boolean archived;
    public boolean muted;
    public int unreadCount;
    public int type;
    public String createdBy;
    public String favoriteMessageId;

    /**
     * Set on search hits; ThreadUISource uses its id to order members.
     */
    public MatchedInfo matchedInfo;


    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Equal only when the ids and the favoriteMessageId values both match, so the same thread with
     * a different favorite message counts as distinct.
     */
    @Override
    public boolean equals(Object obj) {
        ThreadItem curItem = obj instanceof ThreadItem ? (ThreadItem) obj : null;
        return curItem != null && id == curItem.id && StringHelper.equals(favoriteMessageId, curItem.favoriteMessageId);
    }
}
