/*
 * Wraps a ThreadItem with the data one inbox thread row needs. The four-argument constructor
 * derives it all from the item: it scans the members for bot users and for the login user's
 * removed flag, then resolves the matched sender and the last message's sender against the given
 * people. It also builds a MessageUIModel for the last message and collects the real members.
 * Equality and hash follow the wrapped item, with the matched entity type as an extra check.
 */
package drataren.workmates.inbox.model;

import android.content.Context;

import java.util.List;
import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;

public class ThreadUIModel extends DetectableChangeEntity {
    public final ThreadItem item;
    public boolean showSeeMore;
    public MessageUIModel model;
    public List<People> employees;
    public List<People> realMembers;
    public People sentBy;
    public boolean isLeave;
    public boolean isSurvey;
    public String loginUserId;
    public EntityType entityType;
    public String search;
    public People matchedEmployee;
    public boolean isLastPin;

    /**
     * Lightweight form that sets only the item, entity type and see-more flag. The model, members
     * and sender fields stay unset, so getLastMessageText returns null.
     */
    public ThreadUIModel(final ThreadItem item, EntityType entityType, boolean seeMore) {
        this.item = item;
        this.showSeeMore = seeMore;
        this.entityType = entityType;
    }

    public ThreadUIModel(final ThreadItem item,
                         String loginUserId,
                         List<People> employees,
                         Map<String, People> peopleMap) {
        this.item = item;
        this.employees = employees;
        this.loginUserId = loginUserId;
        // Copies the item's change stamp into the inherited lastChanged field.
        lastChanged = item.lastChanged;
        boolean isSurvey = false;

        // Any bot member sets isSurvey, and bot members are skipped for the leave check. isLeave
        // takes the removed flag of the login user's entry. It stays false if the user is absent,
        // and the last entry wins if the user appears twice.
        for (Member member : item.members) {
            boolean isBot = InboxHelper.isBotUser(member.id);
            isSurvey = isSurvey || isBot;

            if (isBot) {
                continue;
            }

            if (StringHelper.equals(member.id, loginUserId))
                isLeave = member.isRemoved;
        }

        // A thread counts as a survey only when a bot member was found and InboxHelper treats the
        // thread as one-to-one.
        this.isSurvey = isSurvey && InboxHelper.isOneToOneThread(item);

        if (item.matchedInfo != null)
            matchedEmployee = PeopleHelper.getPeople(peopleMap, item.matchedInfo.sentBy);

        // The message info is updated before the UI model is built from it. A missing sentBy
        // passes a null id to the people lookup.
        if (item.lastMessage != null) {
            InboxHelper.updateMessageInfo(item.lastMessage);
            People send = PeopleHelper.getPeopleById(employees, item.lastMessage.sentBy != null ? item.lastMessage.sentBy.id : null);
            model = new MessageUIModel(item.lastMessage, send);
            InboxHelper.updateDataInfo(model, peopleMap);
            model.threadId = item.id;
        } else {
            model = null;
        }

        realMembers = InboxHelper.getRealMembers(item.members, employees, loginUserId);
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // A null or foreign object yields false. The matched entity types are compared only when
        // both items carry matchedInfo. If only one does, equal items are enough. This stays
        // consistent with hashCode, which uses the item alone.
        ThreadUIModel compare = o instanceof ThreadUIModel ? (ThreadUIModel) o : null;
        boolean isMatch = compare != null && item.equals(compare.item);

        if(isMatch && item.matchedInfo != null && compare.item.matchedInfo != null)
            isMatch = item.matchedInfo.entityType == compare.item.matchedInfo.entityType;

        return isMatch;
    }

    public CharSequence getLastMessageText(Context context) {
        if (this.model == null) return null;

        return InboxHelper.getMessageText(context, this.model, loginUserId, this.model.nickName, false);
    }
}
