/*
 * Display wrapper pairing a message with the resolved sender. The constructor derives the
 * nickname, the message info and the GIF and file flags once. Equality and hashing delegate to the
 * wrapped MessageItem, so two wrappers around equal items compare as equal.
 */
package drataren.workmates.inbox.model;

import android.content.Context;

import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class MessageUIModel extends DetectableChangeEntity {
    public final MessageItem item;
    public final People people;
    public final String nickName;
    public final MessageInfo info;
    public boolean isGif;
    public boolean isFile;
    public String search;
    public String matchedId;
    public int threadId;
    public People removePeople;
    public List<People> invites;
    public boolean isInvited;
    public boolean isGuestMessage;
    public boolean isActiveUser;

    public MessageUIModel(MessageItem item, People people) {
        this.item = item;
        this.people = people;
        // Falls back to the sender's stored name, so item.sentBy must be non-null when no person
        // was resolved.
        nickName = people != null ? people.fullName : item.sentBy.name;
        // Substitutes an empty info, so info is never null and the type checks below are
        // null-free.
        info = item.messageInfo != null ? item.messageInfo : new MessageInfo();
        isGif = info.type == MessageType.GIF;
        isFile = info.type == MessageType.FILE;

        // The later of the two change times; without a resolved person the current time is used,
        // so such a model always looks newly changed.
        lastChanged = DateHelper.max(item.lastChanged, people == null ? new Date() : people.lastChanged);
    }

    @Override
    public boolean equals(Object obj) {
        MessageUIModel modelUI = obj instanceof MessageUIModel ? (MessageUIModel) obj : null;
        return modelUI != null && item.equals(modelUI.item);
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    /**
     * A message with no type and empty content, or any of the join, pin, remove, leave, rename or
     * inactive types, counts as a system message.
     */
    public boolean isSystemMessage() {
        return (info.type == null && StringHelper.isEmpty(item.content)) ||
                info.type == MessageType.JOIN ||
                info.type == MessageType.PIN ||
                info.type == MessageType.REMOVE ||
                info.type == MessageType.LEAVE ||
                info.type == MessageType.RENAME ||
                info.type == MessageType.INACTIVE;
    }

    public Date getLocalSentDate() {
        return DateTimeHelper.utcToLocal(item.sentAt);
    }

    /**
     * Only integration meeting messages count as links.
     */
    public boolean isLinkMessage() {
        return info.type == MessageType.INTEGRATION_MEETING;
    }

    public CharSequence getMessageText(final Context context, String linkPattern, String mentionPattern) {
        return InboxHelper.getMessageText(context, this, linkPattern, mentionPattern, true);
    }
}
