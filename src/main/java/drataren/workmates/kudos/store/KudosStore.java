/*
 * Holds kudos badges, per-employee kudos, and paged received and given kudos lists in a
 * file-persisted model, and republishes each piece through Rx subjects. onInitState rebuilds the
 * model from the ten-slot array that onSave writes, in the same positional order, then pushes
 * every restored map into its subject. The State's update methods change the model, emit the whole
 * changed map, and set a dirty flag that hasChanged reads once and clears. The per-employee
 * getters map those whole-map streams down to one key, so they emit null for an employee with no
 * entry.
 */
package drataren.workmates.kudos.store;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.action.SyncKudosAction;
import drataren.workmates.kudos.action.SyncKudosBadgeAction;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kudos.models.GivenKudos;
import drataren.workmates.kudos.models.Kudos;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.models.ReceivedKudos;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.LoadingModel;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class KudosStore extends FileStoreBase<KudosStore.State> implements NetworkStore {
    /**
     * Dirty flag set by each State method that changes stored data; updateLoading and
     * updateCheckKudosPoints leave it alone.
     */
    private boolean _hasChange = false;
    /**
     * A PublishSubject keeps no last value, which is why kudosBadgeSource emits the current badges
     * itself before subscribing here.
     */
    private PublishSubject<ImmutableSet<KudosBadge>> _kudosBadgeSource = PublishSubject.create();
    private PublishSubject<String> _checkKudosPointsSource = PublishSubject.create();
    public final Observable<String> checkKudosPointsSource = _checkKudosPointsSource.asObservable();

    /**
     * BehaviorSubject, so each new subscriber first gets the latest whole map.
     */
    private BehaviorSubject<Map<String, ImmutableSet<Kudos>>> _kudosSource = BehaviorSubject.create();

    //Received
    private BehaviorSubject<Map<String, Integer>> _receivedCountSource = BehaviorSubject.create();
    /**
     * A missing key means the flag is unknown; the getters pass that through as null.
     */
    private BehaviorSubject<Map<String, Boolean>> _receivedItemsLeftSource = BehaviorSubject.create();
    private BehaviorSubject<Map<String, ImmutableSet<ReceivedKudos>>> _receivedKudosSource = BehaviorSubject.create();

    //Given
    private BehaviorSubject<Map<String, Integer>> _givenCountSource = BehaviorSubject.create();
    private BehaviorSubject<Map<String, Boolean>> _givenItemsLeftSource = BehaviorSubject.create();
    private BehaviorSubject<Map<String, ImmutableSet<GivenKudos>>> _givenKudosSource = BehaviorSubject.create();

    /**
     * Because this is a BehaviorSubject, a new subscriber immediately gets the last loading event,
     * which may belong to any employee.
     */
    private BehaviorSubject<LoadingModel> _employeeLoadingSource = BehaviorSubject.create();
    public final Observable<LoadingModel> obsEmployeeLoading = _employeeLoadingSource.asObservable();

    @Override
    protected void onInitState(Object params, Action0 callback) {
        // Starts from a model with empty defaults; each field below is replaced only when its
        // saved slot has the expected type.
        state = new State(new Model());

        // Anything other than an Object[], including null, is treated as an empty array, so every
        // field keeps its default.
        Object[] args;
        if (params instanceof Object[]) {
            args = (Object[]) params;
        } else {
            args = new Object[0];
        }

        // Slot positions must match onSave: 0 badges, 1 kudos map, 2 to 5 received data, 6 to 9
        // given data. A short array keeps defaults for the missing tail, e.g. six slots restore
        // through receivedMoreItems and leave all given maps empty. The casts are unchecked, so
        // the element types inside the maps are not verified.
        state.model().kudosBadges = args.length > 0 && args[0] instanceof ImmutableSet ? (ImmutableSet) args[0] : state.model().kudosBadges;
        state.model().kudosMap = args.length > 1 && args[1] instanceof Map ? (Map) args[1] : state.model().kudosMap;

        state.model().receivedKudosMap = args.length > 2 && args[2] instanceof Map ? (Map) args[2] : state.model().receivedKudosMap;
        state.model().receivedRefIds = args.length > 3 && args[3] instanceof Map ? (Map) args[3] : state.model().receivedRefIds;
        state.model().receivedCounts = args.length > 4 && args[4] instanceof Map ? (Map) args[4] : state.model().receivedCounts;
        state.model().receivedMoreItems = args.length > 5 && args[5] instanceof Map ? (Map) args[5] : state.model().receivedMoreItems;

        state.model().givenKudosMap = args.length > 6 && args[6] instanceof Map ? (Map) args[6] : state.model().givenKudosMap;
        state.model().givenRefIds = args.length > 7 && args[7] instanceof Map ? (Map) args[7] : state.model().givenRefIds;
        state.model().givenCounts = args.length > 8 && args[8] instanceof Map ? (Map) args[8] : state.model().givenCounts;
        state.model().givenMoreItems = args.length > 9 && args[9] instanceof Map ? (Map) args[9] : state.model().givenMoreItems;

        // Republishes restored state so observers see cached data; ref ids have no subject and are
        // only read through Model.
        _kudosSource.onNext(state.model().kudosMap);
        _kudosBadgeSource.onNext(state.model().kudosBadges);

        _receivedCountSource.onNext(state.model().receivedCounts);
        _receivedKudosSource.onNext(state.model().receivedKudosMap);
        _receivedItemsLeftSource.onNext(state.model().receivedMoreItems);

        _givenCountSource.onNext(state.model().givenCounts);
        _givenKudosSource.onNext(state.model().givenKudosMap);
        _givenItemsLeftSource.onNext(state.model().givenMoreItems);

        // Called only after all subjects have been fed, so code run from the callback sees the
        // restored values.
        callback.call();
    }

    @Override
    protected Object onSave() {
        // The element order here is the contract onInitState reads back; reordering either side
        // breaks restoring saved data.
        return new Object[]{
                state.model().kudosBadges,

                state.model().kudosMap,

                state.model().receivedKudosMap,
                state.model().receivedRefIds,
                state.model().receivedCounts,
                state.model().receivedMoreItems,

                state.model().givenKudosMap,
                state.model().givenRefIds,
                state.model().givenCounts,
                state.model().givenMoreItems
        };
    }

    @Override
    protected boolean hasChanged(Date lastSavedOn) {
        // Read-and-clear: returns true once after any change, then false until the next change;
        // lastSavedOn is not used.
        boolean result = _hasChange;
        _hasChange = false;
        return result;
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[]{
                new CancelDispatchingRule(SyncKudosBadgeAction.class),
                new CancelExecutingRule(SyncKudosAction.class),
                new CancelExecutingRule(SyncReceivedKudosAction.class),
                new CancelExecutingRule(SyncGivenKudosAction.class)
        };
    }

    //region sources
    public Observable<ImmutableSet<KudosBadge>> kudosBadgeSource() {
        // Runs after each ready emission: emits the current badge set first, then forwards every
        // later set published by addKudosBadges.
        return obsReady.flatMap(ready -> Observable.create(new Observable.OnSubscribe<ImmutableSet<KudosBadge>>() {
            @Override
            public void call(Subscriber<? super ImmutableSet<KudosBadge>> subscriber) {
                subscriber.onNext(state.model().kudosBadges);
                _kudosBadgeSource.subscribe(subscriber);
            }
        }));
    }

    public Observable<ImmutableSet<Kudos>> getKudosSource(String employeeId) {
        // Emits whenever any employee's kudos change, not only this employee's; yields null while
        // the employee has no entry.
        return _kudosSource.map(new Func1<Map<String, ImmutableSet<Kudos>>, ImmutableSet<Kudos>>() {
            @Override
            public ImmutableSet<Kudos> call(Map<String, ImmutableSet<Kudos>> map) {
                return map.get(employeeId);
            }
        });
    }

    //Received
    public Observable<ImmutableSet<ReceivedKudos>> getReceivedKudosSource(String employeeId) {
        // Re-emits on every received-kudos update for any employee; null until this employee has a
        // page stored.
        return _receivedKudosSource.map(new Func1<Map<String, ImmutableSet<ReceivedKudos>>, ImmutableSet<ReceivedKudos>>() {
            @Override
            public ImmutableSet<ReceivedKudos> call(Map<String, ImmutableSet<ReceivedKudos>> map) {
                return map.get(employeeId);
            }
        });
    }

    public Observable<Integer> getReceivedCountSource(String employeeId) {
        // Null until a refresh page has stored a count for this employee; KudosUISource treats
        // that as 0.
        return _receivedCountSource.map(new Func1<Map<String, Integer>, Integer>() {
            @Override
            public Integer call(Map<String, Integer> map) {
                return map.get(employeeId);
            }
        });
    }

    public Observable<Boolean> getReceivedItemsLeftSource(String employeeId) {
        // Emits the raw stored Boolean, so an unknown employee gives null here while
        // Model.getReceivedItemsLeft reports true.
        return _receivedItemsLeftSource.map(new Func1<Map<String, Boolean>, Boolean>() {
            @Override
            public Boolean call(Map<String, Boolean> map) {
                return map.get(employeeId);
            }
        });
    }
    //Received

    //Given
    public Observable<ImmutableSet<GivenKudos>> getGivenKudosSource(String employeeId) {
        // Re-emits on every given-kudos update for any employee; null until this employee has a
        // page stored.
        return _givenKudosSource.map(new Func1<Map<String, ImmutableSet<GivenKudos>>, ImmutableSet<GivenKudos>>() {
            @Override
            public ImmutableSet<GivenKudos> call(Map<String, ImmutableSet<GivenKudos>> map) {
                return map.get(employeeId);
            }
        });
    }

    public Observable<Integer> getGivenCountSource(String employeeId) {
        return _givenCountSource.map(new Func1<Map<String, Integer>, Integer>() {
            @Override
            public Integer call(Map<String, Integer> map) {
                return map.get(employeeId);
            }
        });
    }

    public Observable<Boolean> getGivenItemsLeftSource(String employeeId) {
        // Raw Boolean, null for an unknown employee, unlike Model.getGivenItemsLeft which defaults
        // to true.
        return _givenItemsLeftSource.map(new Func1<Map<String, Boolean>, Boolean>() {
            @Override
            public Boolean call(Map<String, Boolean> map) {
                return map.get(employeeId);
            }
        });
    }
    //endregion

    //region model
    public class Model {
        /**
         * Starts as an empty set built from a zero-length array.
         */
        protected ImmutableSet<KudosBadge> kudosBadges = new ImmutableSet(new KudosBadge[]{});
        protected Map<String, ImmutableSet<Kudos>> kudosMap = new HashMap<>();

        //Received
        protected Map<String, String> receivedRefIds = new HashMap<>();
        /**
         * Totals are written only by refresh pages; appended pages leave them as they were.
         */
        protected Map<String, Integer> receivedCounts = new HashMap<>();
        protected Map<String, Boolean> receivedMoreItems = new HashMap<>();
        protected Map<String, ImmutableSet<ReceivedKudos>> receivedKudosMap = new HashMap<>();

        //Given
        protected Map<String, String> givenRefIds = new HashMap<>();
        protected Map<String, Integer> givenCounts = new HashMap<>();
        protected Map<String, Boolean> givenMoreItems = new HashMap<>();
        protected Map<String, ImmutableSet<GivenKudos>> givenKudosMap = new HashMap<>();

        /**
         * Cursor saved with the last page for this employee; null when no page has been stored.
         */
        public String getReceivedRefId(String employeeId) {
            return receivedRefIds.get(employeeId);
        }

        public Boolean getReceivedItemsLeft(String employeeId) {
            Boolean hasMore = receivedMoreItems.get(employeeId);
            // Missing flag counts as true: an employee never loaded reports more items left, and
            // only a stored false reports none.
            return hasMore == null || hasMore.booleanValue();
        }

        //Given
        public String getGivenRefId(String employeeId) {
            return givenRefIds.get(employeeId);
        }

        public Boolean getGivenItemsLeft(String employeeId) {
            Boolean moreItems = givenMoreItems.get(employeeId);
            // Same defaulting as the received flag: null gives true.
            return moreItems == null || moreItems.booleanValue();
        }
    }
    //endregion

    //region state

    /**
     * State of this store which extends to ReadyState class
     */
    public class State extends ReadyState<Model> {
        public State(Model m) {
            super(m);
        }

        public void updateCheckKudosPoints(String message) {
            // Only forwards the message to checkKudosPointsSource; the model and dirty flag are
            // untouched.
            _checkKudosPointsSource.onNext(message);
        }

        /**
         * Notify the loading state of an employee
         *
         * @param employeeId is the key
         * @param isLoading  is the state.
         */
        public void updateLoading(String employeeId, boolean isLoading) {
            // Emits a LoadingModel event only; nothing is stored in the model or persisted.
            _employeeLoadingSource.onNext(new LoadingModel(employeeId, isLoading));
        }

        /**
         * Add a list of Kudos Badge to the store.
         *
         * @param data is a list of kudos badge
         */
        public void addKudosBadges(Collection<KudosBadge> data) {
            // A null or empty collection leaves the current badges in place instead of clearing
            // them.
            if (CollectionHelper.isEmpty(data)) {
                return;
            }

            // Replaces the whole badge set rather than merging into it.
            model().kudosBadges = new ImmutableSet(data);
            _kudosBadgeSource.onNext(model().kudosBadges);
            _hasChange = true;
        }

        public void addKudos(String employeeId, List<Kudos> data, int totalReceived) {
            // An empty employee id or null list is ignored; an empty list is accepted and stores
            // an empty set.
            if (StringHelper.isEmpty(employeeId) || data == null) {
                return;
            }

            for (Kudos item : data) {
                // Writes the total onto each passed Kudos object, so the caller's items are
                // changed as well.
                item.totalCount = totalReceived;
            }

            // Replaces this employee's previous kudos entirely.
            model().kudosMap.put(employeeId, new ImmutableSet(data));

            _kudosSource.onNext(model().kudosMap);
            _hasChange = true;
        }

        /**
         * Update received kudos to the store.
         *
         * @param employeeId is the id of employee we want to update.
         * @param data       is a list of received kudos.
         * @param received   is a number of total received kudos.
         * @param refId      is the next index of received kudos to load.
         * @param moreItems  is a flag indicating if remaining objects still exist for loading.
         */
        public void updateReceivedKudos(String employeeId, List<ReceivedKudos> data, int received, String refId, boolean moreItems, boolean isRefresh) {
            if (StringHelper.isEmpty(employeeId) || data == null) {
                return;
            }

            // Cursor and more-items flag are updated on both refresh and append pages; only a
            // refresh sets the total.
            model().receivedRefIds.put(employeeId, refId);
            model().receivedMoreItems.put(employeeId, moreItems);
            // Refresh replaces the list and total; otherwise the page is merged into the existing
            // set via addOrUpdate, starting from an empty set when none is stored yet.
            if (isRefresh) {
                model().receivedCounts.put(employeeId, received);
                model().receivedKudosMap.put(employeeId, new ImmutableSet(data));
                // The count subject fires only on refresh, since an appended page does not change
                // the stored total.
                _receivedCountSource.onNext(model().receivedCounts);
            } else {
                ImmutableSet<ReceivedKudos> kudosList = model().receivedKudosMap.get(employeeId);
                if (kudosList == null) {
                    kudosList = new ImmutableSet(new ReceivedKudos[]{});
                }

                model().receivedKudosMap.put(employeeId, kudosList.addOrUpdate(data));
            }
            // Both the list map and the flag map are emitted for every accepted call, refresh or
            // append.
            _receivedKudosSource.onNext(model().receivedKudosMap);
            _receivedItemsLeftSource.onNext(model().receivedMoreItems);
            _hasChange = true;
        }

        /**
         * Update given kudos to the store.
         *
         * @param employeeId is the id of employee we want to update.
         * @param data       is a list of Given kudos.
         * @param given      is a number of total Given kudos.
         * @param refId      is the next index of Given kudos to load.
         * @param moreItems  is a flag indicating if remaining objects still exist for loading.
         * @param isRefresh  is a flag indicating if we want to clear all cached items before adding two above items
         *                   for refreshing data
         */
        public void updateGivenKudos(String employeeId, List<GivenKudos> data, int given, String refId, boolean moreItems, boolean isRefresh) {
            if (StringHelper.isEmpty(employeeId) || data == null) {
                return;
            }

            // Same order as the received path: cursor and flag first, then replace or merge the
            // list.
            model().givenRefIds.put(employeeId, refId);
            model().givenMoreItems.put(employeeId, moreItems);
            if (isRefresh) {
                model().givenCounts.put(employeeId, given);
                model().givenKudosMap.put(employeeId, new ImmutableSet(data));
                // Given totals are emitted only on refresh, matching when they are written.
                _givenCountSource.onNext(model().givenCounts);
            } else {
                ImmutableSet<GivenKudos> kudosList = model().givenKudosMap.get(employeeId);
                if (kudosList == null) {
                    kudosList = new ImmutableSet(new GivenKudos[]{});
                }

                // Appended pages merge with what is cached rather than replacing it.
                model().givenKudosMap.put(employeeId, kudosList.addOrUpdate(data));
            }
            _givenKudosSource.onNext(model().givenKudosMap);
            _givenItemsLeftSource.onNext(model().givenMoreItems);
            _hasChange = true;
        }
        //endregion
    }

    @Override
    public void onNetworkTurnOn() {
        //update the kudos badge when network is turned on
        SyncKudosBadgeAction action = new SyncKudosBadgeAction();
        // Starts a badge sync each time connectivity comes back.
        action.start();
    }

    /**
     * Nothing is done when connectivity is lost.
     */
    @Override
    public void onNetworkTurnOff() {

    }
}
