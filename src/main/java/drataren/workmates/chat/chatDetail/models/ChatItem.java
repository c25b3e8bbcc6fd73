/*
 * Base for chat entries that carry a numeric id, a sender, a type and a timestamp. An id of 0
 * means the entry is not yet synchronized, and until both sides have real ids, equality falls back
 * to the temporary id.
 */
package drataren.workmates.chat.chatDetail.models;

import drataren.workmates.shared.model.SyncEntity;
import drataren.workmates.shared.utilities.StringHelper;

public abstract class ChatItem extends SyncEntity<Long> {
    protected long id;
    public String senderId;
    public ChatItemType messageType;
    public long messageTimestamp;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean isSynchronized() {
        return id != 0;
    }

    public abstract String getData();

    @Override
    public int hashCode() {
        // Equality may match by id or by tempId, so every item shares one hash value.
        return 0;
    }

    @Override
    @SuppressWarnings("unsafe")
    public boolean equals(Object obj) {
        ChatItem model = obj instanceof ChatItem ? (ChatItem) obj : null;
        // Example: ids 5 and 5 are equal, ids 0 and 7 compare tempId instead, and ids 5 and 7 are
        // unequal even when their tempIds match.
        return model != null && (id != 0 && model.getId() != 0 && id == model.getId() || (id == 0 || model.getId() == 0) && StringHelper.equals(tempId, model.tempId) || this == obj);
    }
}
