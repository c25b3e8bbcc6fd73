/*
 * Holds one thread's messages in three ImmutableSets: the main timeline, the pinned messages and
 * an optional search result. Changes reassign each field to the set returned by the ImmutableSet
 * call rather than editing the field's set. Incoming batches and synchronized items pass through
 * InboxHelper.updateMessageInfo, and the timeline's sentAt range is tracked in minDate and
 * maxDate. While searchItems is non-null, getSource serves the search result instead of the
 * timeline. searchItems and the unread count are transient, so a deserialized history starts back
 * on the timeline.
 */
package drataren.workmates.inbox.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class MessageHistory implements Serializable {
    protected int threadId;
    protected ImmutableSet<MessageItem> items = new ImmutableSet<>(new MessageItem[]{});
    protected ImmutableSet<MessageItem> pinItems = new ImmutableSet<>(new MessageItem[]{});
    /**
     * Null means no search is active; an empty set means a search with no results.
     */
    protected transient ImmutableSet<MessageItem> searchItems;

    /**
     * Counts synchronized items added while a search result is being shown.
     */
    protected transient int unreadItemCount;
    /**
     * Oldest and newest sentAt seen in timeline items; pins and search results never change them.
     */
    protected Date minDate, maxDate;

    public MessageHistory(int threadId) {
        this.threadId = threadId;
    }

    private void _updateDate(MessageItem startItem, MessageItem endItem) {
        Date startDate = startItem != null ? startItem.sentAt : null;
        Date endDate = endItem != null ? endItem.sentAt : null;
        // The range only widens. For example, with minDate 10:00 and maxDate 12:00, a batch from
        // 09:00 to 11:00 moves minDate to 09:00 and keeps maxDate. Unset bounds take the new
        // dates, which are null when the item is null.
        if (minDate == null || DateTimeHelper.compareDate(minDate, startDate) > 0)
            minDate = startDate;
        if (maxDate == null || DateTimeHelper.compareDate(maxDate, endDate) < 0)
            maxDate = endDate;
    }

    private void _updateMessageInfo(List<MessageItem> messages) {
        if (CollectionHelper.isEmpty(messages))
            return;

        for (MessageItem message : messages) {
            InboxHelper.updateMessageInfo(message);
        }
    }

    //get
    public Date getMinDate() {
        return minDate;
    }

    public int getThreadId() {
        return threadId;
    }

    public ImmutableSet<MessageItem> getSource() {
        return searchItems != null ? searchItems : items;
    }

    public ImmutableSet<MessageItem> getPinSource() {
        return pinItems;
    }

    public ImmutableSet<MessageItem> getItems() {
        return items;
    }

    //add
    public void addItem(MessageItem item) {
        if (item == null)
            return;

        // Only synchronized items update the message info, the date range and the unread count;
        // other items are still stored below.
        if (item.isSynchronized()) {
            if (searchItems != null)
                ++unreadItemCount;

            InboxHelper.updateMessageInfo(item);
            _updateDate(item, item);
        }

        items = items.addOrUpdate(item);
    }

    public void updateItem(MessageItem item){
        if (item == null)
            return;

        if (item.isSynchronized())
            InboxHelper.updateMessageInfo(item);

        items = items.update(item);
    }

    public void removeItem(MessageItem item) {
        if (item == null)
            return;

        items = items.remove(item);
    }

    public Date getLastSearchDate() {
        if (searchItems == null)
            return null;

        Date date = null;

        // Returns the latest sentAt among the search results, or null when no search is active or
        // the search found nothing.
        for (MessageItem item : searchItems) {
            if (date == null || DateTimeHelper.compareDate(date, item.sentAt) < 0)
                date = item.sentAt;
        }

        return date;
    }

    public void removePinItem(MessageItem item) {
        if (item == null)
            return;

        pinItems = pinItems.remove(item);
    }

    public void addItems(List<MessageItem> messages) {
        if (CollectionHelper.isEmpty(messages))
            return;

        _updateMessageInfo(messages);
        // The first and last elements are taken as the earliest and latest, so the list is
        // expected in ascending sentAt order.
        _updateDate(messages.get(0), messages.get(messages.size() - 1));
        items = items.addOrUpdate(messages);
    }

    public void refreshItems(List<MessageItem> items) {
        if (CollectionHelper.isEmpty(items))
            return;

        // The bounds are reset so the range reflects only the replacement list, not earlier
        // batches.
        minDate = null;
        maxDate = null;

        _updateMessageInfo(items);
        _updateDate(items.get(0), items.get(items.size() - 1));
        // The parameter shadows the field, hence the explicit this.
        this.items = new ImmutableSet<>(items);
    }

    public void addSearchItems(List<MessageItem> messages) {
        // The empty set is created before the empty check, so even a search with no results
        // switches getSource to an empty search set.
        if (searchItems == null)
            searchItems = new ImmutableSet<>(new MessageItem[]{});

        if (CollectionHelper.isEmpty(messages))
            return;

        _updateMessageInfo(messages);
        searchItems = searchItems.addOrUpdate(messages);
    }

    public void refreshPinItems(List<MessageItem> items) {
        if (CollectionHelper.isEmpty(items)) {
            // A null or empty list clears the pins instead of keeping the old ones.
            pinItems = new ImmutableSet<>(new MessageItem[]{});
            return;
        }

        _updateMessageInfo(items);
        pinItems = new ImmutableSet<>(items);
    }

    public void refreshSearchItems(List<MessageItem> items) {
        // Clearing first makes this replace the previous results rather than merge with them; a
        // null or empty list still leaves an empty, non-null search set.
        searchItems = null;
        addSearchItems(items);
    }

    public void unpinnedMessages(ArrayList<Long> ids) {
        if (ids == null)
            return;

        List<MessageItem> lstChanges = new ArrayList<>();
        Map<String, Long> map = new HashMap<>();
        // Ids are keyed by their string form to match MessageItem.id; for example, 42L matches an
        // item whose id is "42".
        for (Long id : ids)
            map.put(id.toString(), id);

        for (MessageItem item : items) {
            if (map.containsKey(item.id)) {
                // Matching items are cloned, and the clones are written back through addOrUpdate
                // instead of editing the stored item. pinItems is left as it is.
                MessageItem clone = item.cloneMessage();
                if (clone != null) {
                    clone.lastChanged = new Date();
                    clone.isPinned = false;
                    lstChanges.add(clone);
                }
            }
        }

        items = items.addOrUpdate(lstChanges);
    }

    public void updateMessagesWhenLeave() {
        List<MessageItem> lstChanges = new ArrayList<>();

        // Every pinned timeline item gets an unpinned clone with a fresh lastChanged, written back
        // the same way as in unpinnedMessages.
        for (MessageItem item : items) {
            if (item.isPinned) {
                MessageItem clone = item.cloneMessage();
                if (clone != null) {
                    clone.lastChanged = new Date();
                    clone.isPinned = false;
                    lstChanges.add(clone);
                }
            }
        }

        items = items.addOrUpdate(lstChanges);
    }

    public void pinMessage(MessageItem message) {
        // Unlike unpinnedMessages, this edits the stored item in place, in the timeline and in any
        // active search result. It stops at the first id match in each set, and item ids must be
        // non-null.
        for (MessageItem item : items) {
            if (item.id.equals(message.id)) {
                item.isPinned = message.isPinned;
                item.lastChanged = new Date();
                break;
            }
        }

        if (searchItems != null) {
            for (MessageItem item : searchItems) {
                if (item.id.equals(message.id)) {
                    item.isPinned = message.isPinned;
                    item.lastChanged = new Date();
                    break;
                }
            }
        }
    }

    public void favoriteMessage(MessageItem msg, boolean isFavorite) {
        // Same in-place update as pinMessage, but for the favorite flag, which is passed
        // separately instead of being read from msg.
        for (MessageItem item : items) {
            if (item.id.equals(msg.id)) {
                item.isFavorited = isFavorite;
                item.lastChanged = new Date();
                break;
            }
        }

        if (searchItems != null) {
            for (MessageItem item : searchItems) {
                if (item.id.equals(msg.id)) {
                    item.isFavorited = isFavorite;
                    item.lastChanged = new Date();
                    break;
                }
            }
        }
    }
}
