/*
 * Keeps the inbox thread lists in memory, publishes them to subscribers and persists part of them
 * between runs. The nested State holds the mutators. Each one reassigns fields of the shared
 * Model, which holds a ThreadState plus id sets for deletes, archives, unarchives, mutes and
 * unmutes. When a visible field changes, the mutator pushes the whole ThreadState into obsThread.
 * onInitState rebuilds the Model from the array that onSave produces, so both must keep the same
 * slot order. The private date finders recompute the cursors for the main, filter and global
 * search lists from each incoming batch.
 */
package drataren.workmates.inbox.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.inbox.action.ArchiveThreadAction;
import drataren.workmates.inbox.action.DeleteThreadAction;
import drataren.workmates.inbox.action.LoadThreadAction;
import drataren.workmates.inbox.action.RenameThreadAction;
import drataren.workmates.inbox.action.SearchThreadAction;
import drataren.workmates.inbox.action.SyncThreadAction;
import drataren.workmates.inbox.model.Member;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.SearchType;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.model.ThreadState;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class ThreadStore extends FileStoreBase<ThreadStore.State> {
    /**
     * Backing subject for obsThread; as a BehaviorSubject it replays the latest ThreadState to
     * each new subscriber. Every emission passes the same Model's state object, so observers
     * receive the live, mutable ThreadState rather than a snapshot.
     */
    private final BehaviorSubject<ThreadState> _threadSource = BehaviorSubject.create();
    public final Observable<ThreadState> obsThread = _threadSource.asObservable();

    /**
     * Carries the unread counter written by updateUnreadCount; onInitState seeds it with the Model
     * default of 0 because onSave does not persist the count.
     */
    private final BehaviorSubject<Integer> _unreadSource = BehaviorSubject.create();
    public final Observable<Integer> obsUnread = _unreadSource.asObservable();

    /**
     * Publishes the main list's hasMoreItems flag; updateHasMoreItem writes it and onInitState
     * seeds it from the fresh ThreadState default.
     */
    private final BehaviorSubject<Boolean> _moreItemSource = BehaviorSubject.create();
    public final Observable<Boolean> moreItem = _moreItemSource.asObservable();

    /**
     * Mutable holder behind State. The id sets collect thread ids passed to removeItem,
     * updateArchive and updateMute; each change reassigns the field with the set returned by
     * addOrUpdate or remove.
     */
    public class Model {
        protected int unreadCount = 0;
        protected ThreadState state;
        protected ImmutableSet<Integer> deleteIds;
        protected ImmutableSet<Integer> archiveIds;
        protected ImmutableSet<Integer> unarchiveIds;
        protected ImmutableSet<Integer> muteIds;
        protected ImmutableSet<Integer> unmuteIds;

        public Model() {
            state = new ThreadState();
            deleteIds = new ImmutableSet<>();
            archiveIds = new ImmutableSet<>();
            unarchiveIds = new ImmutableSet<>();
            muteIds = new ImmutableSet<>();
            unmuteIds = new ImmutableSet<>();
        }

        /**
         * Linear scan of filterItems by id; returns the stored instance itself or null, and the
         * update methods mutate the returned object in place.
         */
        public ThreadItem getSearchItem(int id) {
            for (ThreadItem item : state.filterItems)
                if (item.getId() == id)
                    return item;
            return null;
        }

        /**
         * Same scan over mainItems; a thread present in both lists may be one shared object, which
         * updateThreadMembers checks for.
         */
        public ThreadItem getThreadItem(int id) {
            for (ThreadItem item : state.mainItems)
                if (item.getId() == id)
                    return item;
            return null;
        }

        /**
         * Chooses the cursor: lastSearchDate while searching, otherwise lastDate; either stays
         * null until a batch containing a usable date has been added.
         */
        public Date getLastDate(boolean isSearching) {
            if (isSearching)
                return state.lastSearchDate;

            return state.lastDate;
        }

        public Date getLastMessageDate() {
            return state.lastMessageDate;
        }

        public Date getLastMemberDate() {
            return state.lastMemberDate;
        }

        /**
         * Only updateSearch writes this flag.
         */
        public boolean hasMoreSearchItems() {
            return state.hasMoreSearchItems;
        }
    }

    /**
     * Mutation API over the Model; most methods change the shared ThreadState and then emit it on
     * obsThread so observers redraw.
     */
    public class State extends ReadyState<Model> {
        public State(Model model) {
            super(model);
        }

        /**
         * Drops the filter entry pairing this thread with the given favorited message id; a null
         * id returns silently, but a pair with no match still re-emits the unchanged state.
         */
        public void removeFavoriteThread(int threadId, String messageId) {
            if (messageId == null)
                return;

            ThreadItem searchItem = null;
            for (ThreadItem item : this.model.state.filterItems) {
                if (item.id == threadId && StringHelper.equals(item.favoriteMessageId, messageId)) {
                    searchItem = item;
                    break;
                }
            }
            if (searchItem != null)
                this.model.state.filterItems = this.model.state.filterItems.remove(searchItem);

            _threadSource.onNext(this.model.state);
        }

        /**
         * Two paths: with a favoriteMessageId the item touches only the favorites filter list;
         * without one it goes through update on the filter list and addOrUpdate on the main list.
         * A null item is ignored without emitting.
         */
        public void addItem(ThreadItem item, String favoriteMessageId) {
            if (item == null)
                return;

            if (favoriteMessageId != null) // handle add to favorite filter
            {
                // Existing filter entry for the same thread and message; it is used only when the
                // incoming item is no longer favorited and the entry must go.
                ThreadItem searchItem = null;
                for (ThreadItem tItem : this.model.state.filterItems) {
                    if (tItem.id == item.id && StringHelper.equals(tItem.favoriteMessageId, favoriteMessageId)) {
                        searchItem = tItem;
                        break;
                    }
                }
                // A favorited item is stored; an empty favoriteMessageId is filled from the
                // argument, which also changes the caller's object.
                if (item.isFavorited) {
                    if (item.favoriteMessageId == null)
                        item.favoriteMessageId = favoriteMessageId;
                    this.model.state.filterItems = this.model.state.filterItems.addOrUpdate(item);
                } else if (searchItem != null) {
                    this.model.state.filterItems = this.model.state.filterItems.remove(searchItem);
                }
            } else {
                // The filter list gets update while the main list gets addOrUpdate, so the two
                // calls are not interchangeable here.
                this.model.state.filterItems = this.model.state.filterItems.update(item);
                this.model.state.mainItems = this.model.state.mainItems.addOrUpdate(item);
            }

            _threadSource.onNext(this.model.state);
        }

        /**
         * Upserts into both lists, so an item missing from the filter list is added there too,
         * unlike the non-favorite path of addItem.
         */
        public void updateItem(ThreadItem item) {
            if (item == null)
                return;

            this.model.state.mainItems = this.model.state.mainItems.addOrUpdate(item);
            this.model.state.filterItems = this.model.state.filterItems.addOrUpdate(item);
            _threadSource.onNext(this.model.state);
        }

        /**
         * Takes a thread out of both lists and records its id in deleteIds, which onSave persists
         * and removeDeleteIds later clears.
         */
        public void removeItem(int threadId) {
            // Probe item carrying only the id; it is what gets passed to remove on both sets.
            ThreadItem threadItem = new ThreadItem();
            threadItem.setId(threadId);

            // Finds the stored filter entry by id so it can also be removed by its own instance
            // below.
            ThreadItem searchItem = null;
            for (ThreadItem tItem : this.model.state.filterItems) {
                if (tItem.id == threadItem.id) {
                    searchItem = tItem;
                    break;
                }
            }

            this.model.deleteIds = this.model.deleteIds.addOrUpdate(threadId);

            this.model.state.mainItems = this.model.state.mainItems.remove(threadItem);
            this.model.state.filterItems = this.model.state.filterItems.remove(threadItem);

            if (searchItem != null)
                this.model.state.filterItems = this.model.state.filterItems.remove(searchItem);

            _threadSource.onNext(this.model.state);
        }

        /**
         * Sets muted on the matching filter and main entries in place and stamps lastChanged. Both
         * lookups may return the same object. It emits only if an entry was found, but the mute
         * and unmute id sets are updated either way.
         */
        public void updateMute(int threadId, boolean isMute) {
            boolean updateFags = false;
            ThreadItem searchItem = this.model.getSearchItem(threadId);
            if (searchItem != null) {
                searchItem.muted = isMute;
                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            searchItem = this.model.getThreadItem(threadId);
            if (searchItem != null) {
                searchItem.muted = isMute;
                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            if (isMute) { // remove form unmute list and add to mute list
                // Keeps an id in at most one of the two sets; e.g. mute(7) then unmute(7) leaves 7
                // only in unmuteIds.
                this.model.unmuteIds = this.model.unmuteIds.remove(threadId);
                this.model.muteIds = this.model.muteIds.addOrUpdate(threadId);
            } else { // remove from mute list and add to unmute list
                this.model.muteIds = this.model.muteIds.remove(threadId);
                this.model.unmuteIds = this.model.unmuteIds.addOrUpdate(threadId);
            }

            if (updateFags)
                _threadSource.onNext(this.model.state);
        }

        /**
         * Stores and broadcasts the count, even when it equals the previous value.
         */
        public void updateUnreadCount(int unreadCount) {
            this.model.unreadCount = unreadCount;
            _unreadSource.onNext(this.model.unreadCount);
        }

        /**
         * Writes the flag into ThreadState and emits it on moreItem only, not on obsThread.
         */
        public void updateHasMoreItem(boolean hasMoreItem) {
            this.model.state.hasMoreItems = hasMoreItem;
            _moreItemSource.onNext(hasMoreItem);
        }

        /**
         * Pinning stamps pinnedAt with the current time; unpinning sets it to null. Unlike mute
         * and archive, no id set records pin changes.
         */
        public void updatePin(int threadId, boolean isPin) {
            Date updatedTime = null;
            if (isPin)
                updatedTime = new Date();

            boolean updateFags = false;
            ThreadItem searchItem = this.model.getSearchItem(threadId);
            if (searchItem != null) {
                searchItem.pinnedAt = updatedTime;
                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            searchItem = this.model.getThreadItem(threadId);
            if (searchItem != null) {
                searchItem.pinnedAt = updatedTime;
                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            if (updateFags)
                _threadSource.onNext(this.model.state);
        }

        /**
         * Renames the thread in both lists in place; the name is stored exactly as given, null
         * included.
         */
        public void updateThreadName(int threadId, String name) {
            boolean updateFags = false;
            ThreadItem searchItem = this.model.getSearchItem(threadId);
            if (searchItem != null) {
                searchItem.name = name;
                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            searchItem = this.model.getThreadItem(threadId);
            if (searchItem != null) {
                searchItem.name = name;
                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            if (updateFags)
                _threadSource.onNext(this.model.state);
        }

        /**
         * Same pattern as updateMute: in-place edits with lastChanged, then the id moves between
         * archiveIds and unarchiveIds. For example, archiving 5 removes it from unarchiveIds and
         * adds it to archiveIds, whether or not either list holds thread 5.
         */
        public void updateArchive(int threadId, boolean isArchived) {
            boolean updateFags = false;
            ThreadItem searchItem = this.model.getSearchItem(threadId);
            if (searchItem != null) {
                searchItem.archived = isArchived;
                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            searchItem = this.model.getThreadItem(threadId);
            if (searchItem != null) {
                searchItem.archived = isArchived;
                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            if (isArchived) { // remove form unarchive list and add to archive list
                this.model.unarchiveIds = this.model.unarchiveIds.remove(threadId);
                this.model.archiveIds = this.model.archiveIds.addOrUpdate(threadId);
            } else { // remove from archive list and add to unarchive list
                this.model.archiveIds = this.model.archiveIds.remove(threadId);
                this.model.unarchiveIds = this.model.unarchiveIds.addOrUpdate(threadId);
            }

            if (updateFags)
                _threadSource.onNext(this.model.state);
        }

        /**
         * Appends one Member per id to the thread's members. A null or empty id list returns
         * early, and an entry whose members list is null is left untouched and does not trigger an
         * emission.
         */
        public void updateThreadMembers(int threadId, List<String> ids) {
            if (CollectionHelper.isEmpty(ids))
                return;

            boolean updateFags = false;
            ThreadItem searchItem = this.model.getSearchItem(threadId);
            if (searchItem != null && searchItem.members != null) {
                for (String id : ids)
                    searchItem.members.add(new Member(id));

                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            // Remembers the filter instance so that, when both lists hold the same ThreadItem, its
            // members are not appended a second time.
            ThreadItem filterItem = searchItem;
            searchItem = this.model.getThreadItem(threadId);
            if (searchItem != null && searchItem != filterItem && searchItem.members != null) {
                for (String id : ids)
                    searchItem.members.add(new Member(id));

                searchItem.lastChanged = new Date();
                updateFags = true;
            }

            if (updateFags)
                _threadSource.onNext(this.model.state);
        }

        /**
         * Clears one id from deleteIds, the set that removeItem fills.
         */
        public void removeDeleteIds(int threadId) {
            this.model.deleteIds = this.model.deleteIds.remove(threadId);
        }

        /**
         * Clears one id from archiveIds, the set that updateArchive(id, true) fills.
         */
        public void removeArchiveIds(int threadId) {
            this.model.archiveIds = this.model.archiveIds.remove(threadId);
        }

        /**
         * Clears one id from unarchiveIds, the set that updateArchive(id, false) fills.
         */
        public void removeUnArchiveIds(int threadId) {
            this.model.unarchiveIds = this.model.unarchiveIds.remove(threadId);
        }

        /**
         * The getters return the set currently in the field; later mutations reassign the field
         * rather than going through the returned reference.
         */
        public ImmutableSet<Integer> getDeleteIds() {
            return this.model.deleteIds;
        }

        public ImmutableSet<Integer> getArchiveIds() {
            return this.model.archiveIds;
        }

        public ImmutableSet<Integer> getUnArchiveIds() {
            return this.model.unarchiveIds;
        }

        /**
         * Overload keyed by a message: it does nothing unless the message is non-null and
         * favorited. Otherwise it removes the filter entry matching both the thread id and
         * message.id, and emits even when nothing matched.
         */
        public void removeFavoriteThread(int threadId, MessageItem message) {
            if (message == null || !message.isFavorited)
                return;

            ThreadItem searchItem = null;
            for (ThreadItem item : this.model.state.filterItems) {
                if (item.id == threadId && StringHelper.equals(item.favoriteMessageId, message.id)) {
                    searchItem = item;
                    break;
                }
            }
            if (searchItem != null)
                this.model.state.filterItems = this.model.state.filterItems.remove(searchItem);

            _threadSource.onNext(this.model.state);
        }

        /**
         * Appends a page. Non-search batches upsert into mainItems and fold into lastDate; search
         * batches upsert into filterItems and fold into lastSearchDate. A null or empty batch
         * changes nothing, not even filterKey, and emits nothing.
         */
        public void addItems(Collection<ThreadItem> items, int filterKey, boolean isSearching) {
            if (CollectionHelper.isEmpty(items))
                return;

            this.model.state.filterKey = filterKey;
            if (!isSearching) {
                this.model.state.mainItems = this.model.state.mainItems.addOrUpdate(items);
                this.model.state.lastDate = _findLastDate(items, this.model.state.lastDate);
            } else {
                this.model.state.filterItems = this.model.state.filterItems.addOrUpdate(items);
                this.model.state.lastSearchDate = _findLastFilterDate(items, this.model.state.lastSearchDate);
            }

            _threadSource.onNext(this.model.state);
        }

        /**
         * Replaces a list wholesale. Null is ignored, but an empty list clears the target and
         * leaves its cursor null, because the fold starts from null. A non-search refresh also
         * empties filterItems.
         */
        public void refreshItems(List<ThreadItem> items, int filterKey, boolean isSearching) {
            if (items == null)
                return;

            this.model.state.filterKey = filterKey;
            if (!isSearching) {
                this.model.state.filterItems = new ImmutableSet<>();
                this.model.state.lastDate = _findLastDate(items, null);
                this.model.state.mainItems = new ImmutableSet<>(items);
            } else {
                this.model.state.lastSearchDate = _findLastFilterDate(items, null);
                this.model.state.filterItems = new ImmutableSet<>(items);
            }

            _threadSource.onNext(this.model.state);
        }

        public void removeThreadMember(int threadId, String id) {
            boolean changed = false;
            ThreadItem item = this.model.getSearchItem(threadId);
            if (item != null && item.members != null) {
                for (Member member : item.members) {
                    if (StringHelper.equals(id, member.id)) {
                        member.isRemoved = true;
                        changed = true;
                        break;
                    }
                }
                item.lastChanged = new Date();
            }

            item = this.model.getThreadItem(threadId);
            if (item != null && item.members != null) {
                for (Member member : item.members) {
                    if (StringHelper.equals(id, member.id)) {
                        member.isRemoved = true;
                        changed = true;
                        break;
                    }
                }
                item.lastChanged = new Date();
            }

            if (changed)
                _threadSource.onNext(this.model.state);
        }

        /**
         * Global search results. isNew replaces both the member and message lists; otherwise each
         * new page is appended to a copy of the current list. Each list keeps its own cursor from
         * _findLastSortDate, and a null for either collection aborts without emitting.
         */
        public void updateSearch(Collection<ThreadItem> messages, Collection<ThreadItem> members, int searchKey, boolean isNew, SearchType type) {
            if (messages == null || members == null)
                return;

            State state = this;
            state.model.state.searchKey = searchKey;
            // Reset first, so a type other than Message or Member leaves the flag false.
            state.model.state.hasMoreSearchItems = false;

            if (!isNew) {
                List<ThreadItem> memberList = new ArrayList<>(state.model.state.memberItems);
                memberList.addAll(members);
                state.model.state.memberItems = memberList;
                state.model.state.lastMemberDate = _findLastSortDate(members, state.model.state.lastMemberDate);

                List<ThreadItem> messageList = new ArrayList<>(state.model.state.messageItems);
                messageList.addAll(messages);
                state.model.state.messageItems = messageList;
                state.model.state.lastMessageDate = _findLastSortDate(messages, state.model.state.lastMessageDate);
            } else {
                state.model.state.memberItems = new ArrayList<>(members);
                state.model.state.messageItems = new ArrayList<>(messages);
                state.model.state.lastMemberDate = _findLastSortDate(members, null);
                state.model.state.lastMessageDate = _findLastSortDate(messages, null);
            }

            // a full page of 20 results means more may follow
            if (type == SearchType.Message)
                state.model.state.hasMoreSearchItems = messages.size() == 20;

            // Example: type Member with 20 members gives true and with 19 gives false; the message
            // count is ignored for this type.
            if (type == SearchType.Member)
                state.model.state.hasMoreSearchItems = members.size() == 20;

            _threadSource.onNext(this.model.state);
        }

        /**
         * Folds item dates into a running value. lastMessage.sentAt is used whenever a last
         * message exists, otherwise updatedAt, so an item whose last message has a null sentAt is
         * skipped even if updatedAt is set. The value is replaced whenever compareDate(lastDate,
         * date) is positive; e.g. starting from null with dates A then B gives A, then B only if
         * compareDate(A, B) > 0.
         */
        private Date _findLastDate(Collection<ThreadItem> items, Date lastDate) {
            for (ThreadItem item : items) {
                Date date = item.updatedAt;
                if (item.lastMessage != null)
                    date = item.lastMessage.sentAt;

                if (date == null)
                    continue;

                if (lastDate == null || DateTimeHelper.compareDate(lastDate, date) > 0)
                    lastDate = date;
            }
            return lastDate;
        }

        /**
         * Same fold for filter lists, except that a last message's favoritedAt outranks its
         * sentAt, so favorited threads are keyed by when they were favorited.
         */
        private Date _findLastFilterDate(Collection<ThreadItem> items, Date lastFilterDate) {
            for (ThreadItem item : items) {
                Date date = item.updatedAt;
                if (item.lastMessage != null) {
                    date = item.lastMessage.sentAt;
                    if (item.lastMessage.favoritedAt != null)
                        date = item.lastMessage.favoritedAt;
                }

                if (date == null)
                    continue;

                if (lastFilterDate == null || DateTimeHelper.compareDate(lastFilterDate, date) > 0)
                    lastFilterDate = date;
            }

            return lastFilterDate;
        }

        /**
         * Fold for global search pages: matchedInfo.sortingDate when match info exists, else
         * updatedAt. Items with no date are skipped, so a page of undated items leaves the
         * incoming cursor unchanged.
         */
        private Date _findLastSortDate(Collection<ThreadItem> items, Date lastDate) {
            for (ThreadItem item : items) {
                Date date;
                if (item.matchedInfo != null)
                    date = item.matchedInfo.sortingDate;
                else
                    date = item.updatedAt;

                if (date == null)
                    continue;

                if (lastDate == null || DateTimeHelper.compareDate(lastDate, date) > 0)
                    lastDate = date;
            }

            return lastDate;
        }
    }


    /**
     * Restores the Model from the Object[] written by onSave, slot by slot. A missing slot or one
     * of the wrong type keeps the fresh default, so a null or non-array savedState yields an empty
     * store with empty id sets.
     */
    @Override
    protected void onInitState(Object savedState, Action0 onReady) {
        Model model = new Model();

        Object[] states;
        if (savedState instanceof Object[])
            states = (Object[]) savedState;
        else
            states = new Object[0];

        model.state.mainItems = states.length > 0 && states[0] instanceof ImmutableSet ? (ImmutableSet<ThreadItem>) states[0] : model.state.mainItems;
        model.deleteIds = states.length > 1 && states[1] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[1] : model.deleteIds;
        model.archiveIds = states.length > 2 && states[2] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[2] : model.archiveIds;
        model.unarchiveIds = states.length > 3 && states[3] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[3] : model.unarchiveIds;

        // Slot 4 holds the dispatcher's saved actions and must be a List to be resumed; this
        // happens before the State object is assigned.
        if (states.length > 4 && states[4] instanceof List)
            dispatcher.resume((Collection) states[4]);

        model.muteIds = states.length > 5 && states[5] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[5] : model.muteIds;
        model.unmuteIds = states.length > 6 && states[6] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[6] : model.unmuteIds;

        state = new State(model);

        // Signals readiness first, then seeds all three subjects. Subscribers therefore receive
        // the restored main list, an unread count of 0 and the default more-items flag, none of
        // which depend on earlier emissions.
        onReady.call();
        _threadSource.onNext(model.state);
        _unreadSource.onNext(model.unreadCount);
        _moreItemSource.onNext(model.state.hasMoreItems);
    }

    /**
     * Consults mainItems only; changes limited to filter items, search results or the id sets are
     * not reported here.
     */
    @Override
    protected boolean hasChanged(Date date) {
        return state.model().state.mainItems.hasChanged(date);
    }

    /**
     * Dispatch rules for this store's actions; each SequenceRule is built from the action classes
     * listed with it.
     */
    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[]{
                new SequenceRule(SyncThreadAction.class),
                new SequenceRule(RenameThreadAction.class),
                new SequenceRule(SearchThreadAction.class),
                new SequenceRule(SyncThreadAction.class, LoadThreadAction.class),
                new SequenceRule(SyncThreadAction.class, ArchiveThreadAction.class),
                new SequenceRule(SyncThreadAction.class, ArchiveThreadAction.class),
                new SequenceRule(SyncThreadAction.class, DeleteThreadAction.class),
        };
    }

    /**
     * Slot order must match onInitState: 0 main list, 1 deletes, 2 archives, 3 unarchives, 4
     * serializable dispatcher actions, 5 mutes, 6 unmutes. Filter and search lists, cursors, flags
     * and the unread count are not saved, so they restart empty or at defaults.
     */
    @Override
    protected Object onSave() {
        return new Object[]{
                state.model().state.mainItems,
                state.model().deleteIds,
                state.model().archiveIds,
                state.model().unarchiveIds,
                dispatcher.getSerializableActions(),
                state.model().muteIds,
                state.model().unmuteIds,
        };
    }
}
