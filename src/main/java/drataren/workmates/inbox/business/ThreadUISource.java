/*
 * Builds the inbox's thread view models by combining the thread store's state, the cached people
 * map and, for the list, a stream of filters. Every emission from any source recomputes the whole
 * result. dataSource returns either grouped search results (a message section and a member
 * section) or the regular list, where threads taken from the filtered set come first and the
 * remaining threads follow. obsThreadById resolves a single thread. Each path looks up every
 * member id in the people map, drops ids with no match, and builds a ThreadUIModel with the
 * signed-in user's id.
 */
package drataren.workmates.inbox.business;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.inbox.model.EntityType;
import drataren.workmates.inbox.model.Member;
import drataren.workmates.inbox.model.SearchType;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.model.ThreadState;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class ThreadUISource {
    /**
     * Both stores are fetched once in the constructor; if either is null, the public methods
     * return null instead of an observable.
     */
    private final ThreadStore _threadStore;
    private final TempPeopleStore _tempPeopleStore;

    public ThreadUISource() {
        _threadStore = StoreFactory.get(ThreadStore.class);
        _tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
    }

    /**
     * Emits this thread each time the thread state or the people map changes; the value is null
     * while the id is in neither filterItems nor mainItems.
     */
    public Observable<ThreadUIModel> obsThreadById(final int idThread) {
        if (_threadStore == null || _tempPeopleStore == null) return null;

        return Observable.combineLatest(_threadStore.obsThread, _tempPeopleStore.obsTempPeople, (state, peoples) -> _findThreadById(idThread, state, peoples));
    }

    /**
     * isShowInPin selects the search layout, otherwise the regular list. As with any
     * combineLatest, nothing is emitted until filterObs and both stores have each emitted at least
     * once.
     */
    public Observable<Collection<ThreadUIModel>> dataSource(Observable<ThreadFilter> filterObs, Boolean isShowInPin) {
        if (_threadStore == null || _tempPeopleStore == null) return null;

        return Observable.combineLatest(
                filterObs,
                _threadStore.obsThread,
                _tempPeopleStore.obsTempPeople,
                (filter, threadState, tempPeoples) -> {
                    List<ThreadUIModel> threads = new ArrayList<>();
                    List<Integer> filterIds = new ArrayList<>();

                    if (isShowInPin) {
                        // Search results are used only when there is search text and the store's
                        // searchKey equals this filter's hashCode. ThreadFilter keeps Object's
                        // identity hashCode, so the results must have been stored for this same
                        // filter instance; otherwise the list is empty.
                        if (!filter.hasSearch() || threadState.searchKey == null || threadState.searchKey != filter.hashCode())
                            return threads;

                        // The favorites flag limits the search to messages, whatever searchType
                        // says.
                        SearchType type = filter.favorited ? SearchType.Message : filter.searchType;
                        String myId = AuthenticationStore.getUserId();

                        //Messages
                        boolean isAllThread = type == SearchType.All;
                        if ((isAllThread || type == SearchType.Message)) {
                            // In All mode each section starts with a header item, id -1 for
                            // messages and -2 for members, whose flag tells whether more than
                            // three hits exist; only the first three hits follow. For example,
                            // five message hits under All give the header with the flag set plus
                            // three rows, while Message mode gives all five rows and no header.
                            if (isAllThread && !threadState.messageItems.isEmpty()) {
                                ThreadItem header = new ThreadItem();
                                header.setId(-1);
                                threads.add(new ThreadUIModel(header, EntityType.Message, threadState.messageItems.size() > 3));
                            }

                            int count = 0;
                            for (ThreadItem item : threadState.messageItems) {
                                if (isAllThread && count == 3) break;
                                count++;

                                List<People> members = new ArrayList<>();
                                if (!CollectionHelper.isEmpty(item.members)) {
                                    for (Member member : item.members) {
                                        People people = PeopleHelper.getPeople(tempPeoples, member.id);
                                        if (people != null) members.add(people);
                                    }
                                }

                                ThreadUIModel threadUIModel = new ThreadUIModel(item, myId, members, tempPeoples);
                                // The search text is kept on each model.
                                threadUIModel.search = filter.search;
                                threads.add(threadUIModel);
                            }
                        }

                        //Members
                        if ((isAllThread || type == SearchType.Member)) {
                            if (isAllThread && !threadState.memberItems.isEmpty()) {
                                ThreadItem header = new ThreadItem();
                                header.setId(-2);
                                threads.add(new ThreadUIModel(header, EntityType.Member, threadState.memberItems.size() > 3));
                            }

                            int count = 0;
                            for (ThreadItem item : threadState.memberItems) {
                                if (isAllThread && count == 3) break;
                                count++;

                                List<People> members = new ArrayList<>();
                                if (!CollectionHelper.isEmpty(item.members)) {
                                    // The member that the search matched is moved to the front;
                                    // the others keep their order, and ids missing from the people
                                    // map are skipped.
                                    String idMatched = item.matchedInfo != null ? item.matchedInfo.id : null;
                                    for (Member member : item.members) {
                                        People people = PeopleHelper.getPeople(tempPeoples, member.id);
                                        if (people != null) {
                                            if (StringHelper.equals(idMatched, member.id)) {
                                                members.add(0, people);
                                            } else {
                                                members.add(people);
                                            }
                                        }
                                    }
                                }

                                ThreadUIModel threadUIModel = new ThreadUIModel(item, myId, members, tempPeoples);
                                threadUIModel.search = filter.search;
                                threads.add(threadUIModel);
                            }
                        }
                    } else {
                        boolean hasPinned = false;
                        ThreadUIModel pinnedThread = null;
                        String myId = AuthenticationStore.getUserId();
                        // Filtered items are used only when the store's filterKey came from this
                        // filter instance. Each item is checked again against the active flags,
                        // and the archived flag also drops favorited threads.
                        if (filter.hasFilter() && threadState.filterKey == filter.hashCode()) {
                            for (ThreadItem item : threadState.filterItems) {
                                if ((filter.favorited && !item.isFavorited) ||
                                        (filter.unread && item.unreadCount < 1) ||
                                        (filter.archived && (!item.archived || item.isFavorited))) {
                                    continue;
                                }

                                // Recorded so that the same thread is not added a second time from
                                // mainItems.
                                filterIds.add(item.getId());

                                // Becomes true once any listed thread has no pinnedAt; it feeds
                                // isLastPin at the end.
                                hasPinned |= item.pinnedAt == null;

                                List<People> members = new ArrayList<>();
                                if (!CollectionHelper.isEmpty(item.members)) {
                                    for (Member member : item.members) {
                                        People people = PeopleHelper.getPeople(tempPeoples, member.id);
                                        if (people != null) members.add(people);
                                    }
                                }

                                ThreadUIModel threadUIModel = new ThreadUIModel(item, myId, members, tempPeoples);
                                if (item.pinnedAt != null) {
                                    // Keeps one pinned thread, replacing it whenever
                                    // DateHelper.before puts the new pinnedAt ahead of the current
                                    // one.
                                    if (pinnedThread == null || DateHelper.INSTANCE.before(item.pinnedAt, pinnedThread.item.pinnedAt)) {
                                        pinnedThread = threadUIModel;
                                    }
                                }

                                threads.add(threadUIModel);
                            }
                        }

                        for (ThreadItem item : threadState.mainItems) {
                            // True when the search text is empty, which lets every thread pass the
                            // text check.
                            boolean hasInputSearch = StringHelper.isEmpty(filter.search);
                            // Archived and favorited threads never come from mainItems, nor do
                            // threads already taken from filterItems; the flag filters apply
                            // again.
                            if ((filterIds.contains(item.getId())) ||
                                    item.archived ||
                                    (item.isFavorited) ||
                                    (filter.favorited) && !item.isFavorited ||
                                    (filter.unread && item.unreadCount < 1) ||
                                    (filter.archived && (!item.archived || item.isFavorited))) {
                                continue;
                            }

                            List<People> members = new ArrayList<>();
                            // A thread passes if its name or any resolved member's full name
                            // contains the search text, ignoring case, so searching for part of a
                            // member's name keeps a group whose own name differs.
                            boolean hasSearchInGroup = hasInputSearch || StringHelper.containsIgnoreCase(item.name, filter.search);

                            if (!CollectionHelper.isEmpty(item.members)) {
                                for (Member member : item.members) {
                                    People people = PeopleHelper.getPeople(tempPeoples, member.id);
                                    if (people != null) {
                                        hasSearchInGroup = hasSearchInGroup || StringHelper.containsIgnoreCase(people.fullName, filter.search);
                                        members.add(people);
                                    }
                                }
                            }

                            if (!hasSearchInGroup) continue;

                            hasPinned |= item.pinnedAt == null;

                            ThreadUIModel threadUIModel = new ThreadUIModel(item, myId, members, tempPeoples);
                            if (item.pinnedAt != null) {
                                if (pinnedThread == null || DateHelper.INSTANCE.before(item.pinnedAt, pinnedThread.item.pinnedAt)) {
                                    pinnedThread = threadUIModel;
                                }
                            }

                            threads.add(threadUIModel);
                        }

                        // Only the chosen pinned thread is marked: it gets the current time as
                        // lastChanged, and isLastPin when an unpinned thread is also listed and
                        // the favorites filter is off.
                        if (pinnedThread != null) {
                            pinnedThread.lastChanged = new Date();
                            pinnedThread.isLastPin = hasPinned && !filter.favorited;
                        }
                    }

                    return threads;
                }
        );
    }

    /**
     * Looks in filterItems first, then in mainItems, so a thread present in both comes from the
     * filtered set; returns null when neither holds the id.
     */
    private ThreadUIModel _findThreadById(int idThread, ThreadState threadState, Map<String, People> tempPeoples) {
        ThreadItem item = null;
        for (ThreadItem t : threadState.filterItems) {
            if (t.getId() == idThread) {
                item = t;
                break;
            }
        }

        if (item == null) {
            for (ThreadItem t : threadState.mainItems) {
                if (t.getId() == idThread) {
                    item = t;
                    break;
                }
            }
        }

        if (item != null) {
            List<People> members = new ArrayList<>();
            if (!CollectionHelper.isEmpty(item.members)) {
                for (Member member : item.members) {
                    People people = PeopleHelper.getPeople(tempPeoples, member.id);
                    if (people != null) {
                        members.add(people);
                    }
                }
            }

            return new ThreadUIModel(item, AuthenticationStore.getUserId(), members, tempPeoples);
        }

        return null;
    }
}
