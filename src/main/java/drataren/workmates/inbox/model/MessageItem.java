/*
 * Chat message entity kept in sync with a server id, with pin, favorite and rich-content fields.
 * The constructors default sentAt to the current time and wrap the sender id in a Member that
 * carries only that id. Equality prefers the server id and falls back to tempId for unsynced
 * messages.
 */
package drataren.workmates.inbox.model;

import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.model.SyncEntity;
import drataren.workmates.shared.utilities.StringHelper;

public class MessageItem extends SyncEntity<String> implements Cloneable {
    /**
     * Stored as MessageStatus's integer code, Active (1) by default.
     */
    public int status = MessageStatus.Active.getValue();
    public Member sentBy;
    public String id;
    public String filePath;
    public String content;
    public String data;
    public Date sentAt;
    public Boolean extraPinned;
    public boolean isPinned;
    public Date pinnedAt;
    public boolean isFavorited;
    public Date favoritedAt;
    public MessageInfo messageInfo;
    public FileInfo fileInfo;
    public String rename;
    public List<String> joinIds;

    /**
     * Transient, so these display flags are skipped by Java serialization and by Gson.
     */
    public transient boolean isInRange;
    public transient boolean showInfo;
    public transient boolean showTime;

    public MessageItem() {
    }

    public MessageItem(String content, String sentBy) {
        this(content, sentBy, null);
    }

    public MessageItem(String content, String sentBy, String data) {
        this(content, new Date(), sentBy, data);
    }

    public MessageItem(String content, Date sentAt, String sentBy, String data) {
        this.data = data;
        this.sentAt = sentAt;
        this.content = content;
        this.sentBy = new Member(sentBy);
    }

    /**
     * True only when content and data are both empty and there is no messageInfo.
     */
    public boolean isEmpty() {
        return StringHelper.isEmpty(content) && StringHelper.isEmpty(data) && messageInfo == null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean isSynchronized() {
        // A message counts as synchronized once it has a non-empty server id.
        return !StringHelper.isEmpty(id);
    }

    /**
     * Two items with ids are equal when the ids match. Two items without ids are equal when their
     * tempIds match. If only one side has an id, only the same instance is equal.
     */
    @Override
    public boolean equals(Object obj) {
        MessageItem curItem = obj instanceof MessageItem ? (MessageItem) obj : null;
        if (curItem != null) {
            if (id != null && curItem.id != null) {
                if (StringHelper.equals(curItem.id, id)) {
                    return true;
                }
            } else {
                if (id == null && curItem.id == null && StringHelper.equals(tempId, curItem.tempId)) {
                    return true;
                }
            }
        }
        return this == obj;
    }

    /**
     * Object.clone makes a shallow copy, so lists, dates and nested objects stay shared with the
     * original; null is returned if cloning throws.
     */
    public MessageItem cloneMessage() {
        try {
            Object obj = clone();
            return obj instanceof MessageItem ? (MessageItem) obj : null;
        } catch (CloneNotSupportedException ignored) {
        }
        return null;
    }
}
