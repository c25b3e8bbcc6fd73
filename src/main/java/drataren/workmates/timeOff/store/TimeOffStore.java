/*
 * Holds the time-off screen data in one Model owned by a State, and publishes each part through
 * its own Rx subject so that views can subscribe to the public observables. At start, onInitState
 * rebuilds the Model from the Object array that onSave produces, reading the slots in the same
 * order, and pushes the restored values into the behavior subjects. After that, the State update
 * methods replace or merge a Model field and then emit the new value. hasChanged reports whether
 * the balance, future-leave or request data changed since a given timestamp.
 */
package drataren.workmates.timeOff.store;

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
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.action.SyncFutureLeaveAction;
import drataren.workmates.timeOff.action.SyncLeaveHolidayAction;
import drataren.workmates.timeOff.action.SyncTimeOffRequestAction;
import drataren.workmates.timeOff.model.ApproveDateModel;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.model.LeaveHolidayModel;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.model.TimeOffBalanceModel;
import drataren.workmates.timeOff.model.TimeOffDateModel;
import drataren.workmates.timeOff.model.TimeOffLeave;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.model.TimeOffTypeModel;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class TimeOffStore extends FileStoreBase<TimeOffStore.State> {

    /**
     * Behavior subjects replay their latest value to each new subscriber. Each one is exposed
     * read-only through asObservable, so outside code can only subscribe and never push.
     */
    private final BehaviorSubject<TimeOffLeave> _leaveSource = BehaviorSubject.create();
    public final Observable<TimeOffLeave> obsLeaves = _leaveSource.asObservable();
    private final BehaviorSubject<SyncData<ImmutableSet<BalanceItem>>> _balanceSource = BehaviorSubject.create();
    public final Observable<SyncData<ImmutableSet<BalanceItem>>> balances = _balanceSource.asObservable();
    private final BehaviorSubject<SyncData<ImmutableSet<FutureLeaveItem>>> _futureLeaveSource = BehaviorSubject.create();
    public final Observable<SyncData<ImmutableSet<FutureLeaveItem>>> futureLeaves = _futureLeaveSource.asObservable();

    /**
     * These per-screen selections are tagged with an employee id. Balance, type and date are
     * seeded with empty models at init, while period, visible employees and field permission emit
     * nothing until they are first updated.
     */
    private final BehaviorSubject<TimeOffBalanceModel> _currentBalanceSource = BehaviorSubject.create();
    public final Observable<TimeOffBalanceModel> obsBalance = _currentBalanceSource.asObservable();
    private final BehaviorSubject<LeavePeriodModel> _periodSource = BehaviorSubject.create();
    public final Observable<LeavePeriodModel> obsPeriod = _periodSource.asObservable();
    private final BehaviorSubject<TimeOffTypeModel> _currentTypeSource = BehaviorSubject.create();
    public final Observable<TimeOffTypeModel> obsCurrentType = _currentTypeSource.asObservable();
    private final BehaviorSubject<TimeOffDateModel> _currentDateSource = BehaviorSubject.create();
    public final Observable<TimeOffDateModel> obsDate = _currentDateSource.asObservable();
    private final BehaviorSubject<List<String>> _currentVisibleEmployeesSource = BehaviorSubject.create();
    public final Observable<List<String>> obsVisibleEmployees = _currentVisibleEmployeesSource.asObservable();

    private final BehaviorSubject<List<String>> _fieldPermissionSource = BehaviorSubject.create();
    public final Observable<List<String>> obsFieldPermission = _fieldPermissionSource.asObservable();

    private final BehaviorSubject<DetectState<TimeOffRequestItem>> _requestsSource = BehaviorSubject.create();
    public final Observable<DetectState<TimeOffRequestItem>> obsRequests = _requestsSource.asObservable();
    private final BehaviorSubject<Map<String, DetectState<TimeOffRequestItem>>>
            _requestsMapSource = BehaviorSubject.create();
    public final Observable<Map<String, DetectState<TimeOffRequestItem>>>
            obsRequestsMap = _requestsMapSource.asObservable();
    private final BehaviorSubject<SyncData<TimeOffRequestItem>> _recentTimeOffSource = BehaviorSubject.create();
    public final Observable<SyncData<TimeOffRequestItem>> obsRecentTimeOff = _recentTimeOffSource.asObservable();

    /**
     * This is a publish subject, so holidays are not replayed: a subscriber only receives lists
     * pushed after it subscribes.
     */
    private final PublishSubject<List<LeaveHolidayModel>> _holidaySource = PublishSubject.create();
    public final Observable<List<LeaveHolidayModel>> obsHolidays = _holidaySource.asObservable();

    @Override
    protected void onInitState(Object obj, Action0 callback) {

        // Anything other than an Object array, including null, is read as an empty array, so every
        // Model field keeps its default.
        Object[] values = obj instanceof Object[] ? (Object[]) obj : new Object[0];
        Model model = new Model();
        state = new State(model);
        Object value;
        // Each slot is taken only if it is present and of the expected type; otherwise the Model
        // default stays. For example, a saved array of length three restores leave, balances and
        // future leaves, but leaves requestState and recentData fresh.
        model.timeOffLeave = (values.length > 0 && (value = values[0]) instanceof TimeOffLeave) ? (TimeOffLeave) value : model.timeOffLeave;
        model.balanceData = (values.length > 1 && (value = values[1]) instanceof SyncData) ? (SyncData) value : model.balanceData;
        model.futureLeaveData = (values.length > 2 && (value = values[2]) instanceof SyncData) ? (SyncData) value : model.futureLeaveData;
        model.requestState = (values.length > 3 && (value = values[3]) instanceof DetectState) ? (DetectState) value : model.requestState;
        model.recentData = (values.length > 4 && (value = values[4]) instanceof SyncData) ? (SyncData) value : model.recentData;

        // Restored future leaves are kept, and _futureLeaveSource is seeded like the other
        // sources.
        _futureLeaveSource.onNext(model.futureLeaveData);
        _leaveSource.onNext(model.timeOffLeave);
        _balanceSource.onNext(model.balanceData);
        _requestsSource.onNext(model.requestState);
        _recentTimeOffSource.onNext(model.recentData);
        // requestStates is not in the saved array, so after a restart this emits the empty map
        // from Model.
        _requestsMapSource.onNext(model.requestStates);
        // These are seeded with a null employee and null content, so subscribers get a placeholder
        // at once, before any real selection.
        _currentDateSource.onNext(new TimeOffDateModel(null, null));
        _currentTypeSource.onNext(new TimeOffTypeModel(null, null));
        _currentBalanceSource.onNext(new TimeOffBalanceModel(null, null));
        // The callback runs only after all the seeding, so anything it triggers sees subjects that
        // already hold values.
        callback.call();
    }



    @Override
    protected Rule[] createDispatchingRules() {

        // Balance, future-leave and holiday syncs each get a CancelDispatchingRule, whereas
        // request syncs get a CancelExecutingRule.
        return new Rule[]{
                new CancelDispatchingRule(SyncBalanceAction.class),
                new CancelDispatchingRule(SyncFutureLeaveAction.class),
                new CancelExecutingRule(SyncTimeOffRequestAction.class),
                new CancelDispatchingRule(SyncLeaveHolidayAction.class)
        };
    }

    @Override
    protected Object onSave() {
        // The order must match the indices read in onInitState: leave, balances, future leaves,
        // request state, recent.
        return new Object[]{
                state.model().timeOffLeave,
                state.model().balanceData,
                state.model().futureLeaveData,
                state.model().requestState,
                state.model().recentData
        };
    }

    @Override
    protected boolean hasChanged(Date timestamp) {

        // This is true when any of the three tracked parts reports a change since the timestamp;
        // leave and recent data are not checked.
        return state.model().balanceData.data.hasChanged(timestamp) ||
                state.model().futureLeaveData.data.hasChanged((timestamp)) ||
                state.model().requestState.hasChanged(timestamp);
    }

    /**
     * These defaults serve both a fresh start and any slot missing from restored data.
     */
    public static class Model {

        protected TimeOffLeave timeOffLeave = new TimeOffLeave();
        protected SyncData<TimeOffRequestItem> recentData = new SyncData<>(null, false);

        /**
         * Starts as an empty set with a false flag; updateBalances and updateFutureLeaves replace
         * these with new sets flagged true.
         */
        protected SyncData<ImmutableSet<BalanceItem>> balanceData
                = new SyncData<>(new ImmutableSet<>(new BalanceItem[0]), false);

        protected SyncData<ImmutableSet<FutureLeaveItem>> futureLeaveData
                = new SyncData<>(new ImmutableSet<>(new FutureLeaveItem[0]), false);


        public DetectState<TimeOffRequestItem> requestState= new DetectState<>();
        /**
         * Holds one request state per key, kept in memory only and never returned by onSave.
         */
        public Map<String, DetectState<TimeOffRequestItem>> requestStates = new HashMap<>();
    }

    /**
     * State is an inner, non-static class, so its methods can emit through the enclosing store's
     * subjects right after changing the model.
     */
    public class State extends ReadyState<Model> {

        public State(Model model) {

            super(model);
        }

        public void updateTimeOffLeave(TimeOffLeave timeOffLeave) {

            // Null is replaced by an empty TimeOffLeave, so this method never pushes null to
            // obsLeaves.
            model.timeOffLeave = timeOffLeave == null ? new TimeOffLeave() : timeOffLeave;
            _leaveSource.onNext(model.timeOffLeave);
        }

        public void updateBalances(Collection<BalanceItem> balances) {

            // The previous set is dropped rather than merged, and the flag is set true, unlike the
            // Model default.
            model.balanceData = new SyncData<>(new ImmutableSet<>(balances), true);
            _balanceSource.onNext(model.balanceData);
        }

        public void updateFutureLeaves(Collection<FutureLeaveItem> leaves) {

            model.futureLeaveData = new SyncData<>(new ImmutableSet<>(leaves), true);
            _futureLeaveSource.onNext(model.futureLeaveData);
        }


        public void updateCurrentBalance(String employeeId, Collection<BalanceItem> balances) {

            // A null list is ignored, so subscribers keep the previous replayed selection; the
            // type, date, field permission, visible employee and holiday updates use the same
            // guard.
            if (balances != null) {
                _currentBalanceSource.onNext(new TimeOffBalanceModel(employeeId, new ImmutableSet<>(balances)));
            }
        }


        public void updateCurrentPeriod(LeavePeriodModel currentPeriod) {

            _periodSource.onNext(currentPeriod);
        }

        public void updateCurrentType(String employeeId, List<TimeOffTypeItem> timeOffItems) {

            if (timeOffItems != null) {
                _currentTypeSource.onNext(new TimeOffTypeModel(employeeId, timeOffItems));
            }
        }

        public void updateCurrentDate(String employeeId, List<ApproveDateModel> dateModels) {

            if (dateModels != null) {
                _currentDateSource.onNext(new TimeOffDateModel(employeeId, dateModels));
            }
        }

        public void updateFieldPermission(List<String> fields) {

            if (fields != null) {
                _fieldPermissionSource.onNext(fields);
            }
        }

        public void updateVisibleEmployee(List<String> employeeId) {
            if (employeeId != null) {
                _currentVisibleEmployeesSource.onNext(employeeId);
            }
        }


        public void updateTimeOffRequests(DetectResult<TimeOffRequestItem> result, LoadType loadType, long loadTime, boolean isLoadFromCloud) {

            if (result != null) {
                // ShareHelper.updateDetectState combines the result with the current state using
                // the load type, load time and cloud flag, and the returned state replaces the
                // stored one.
                model.requestState = ShareHelper.updateDetectState(result,
                        model.requestState,
                        loadType,
                        loadTime,
                        isLoadFromCloud);
                _requestsSource.onNext(model.requestState);
            }
        }

        public void updateTimeOffRequests(String key,
                                          DetectResult<TimeOffRequestItem> result,
                                          LoadType loadType,
                                          long loadTime,
                                          boolean isLoadFromCloud) {
            // Requests are also tracked per key; a null result, or a key that StringHelper.isEmpty
            // accepts, leaves the map and subject untouched.
            if (result != null && !StringHelper.isEmpty(key)) {
                DetectState<TimeOffRequestItem> detectState = model.requestStates.get(key);
                // A key seen for the first time starts from an empty DetectState.
                DetectState<TimeOffRequestItem> newDetectState = ShareHelper.updateDetectState(result,
                        detectState == null ? new DetectState<>() : detectState,
                        loadType,
                        loadTime,
                        isLoadFromCloud);
                model.requestStates.put(key, newDetectState);
                // This emits the same map object each time, so subscribers holding that reference
                // also observe later puts.
                _requestsMapSource.onNext(model.requestStates);
            }
        }

        public void updateTimeOffRecent(DetectResult<TimeOffRequestItem> result) {

            // Only the first item is kept. For example, a result with five items and totalCount 12
            // stores the first item with total 12. An empty item list stores null with its
            // totalCount, and a null result stores null with a null total.
            model.recentData = new SyncData<>(result != null && !CollectionHelper.isEmpty(result.items)
                    ? result.items.get(0) : null, true);
            model.recentData.total = result != null ? result.totalCount : null;

            _recentTimeOffSource.onNext(model.recentData);
        }

        public void updateHoliday(List<LeaveHolidayModel> holidayModels) {

            if (holidayModels != null) {
                // This goes through the publish subject, so only subscribers present now receive
                // this list.
                _holidaySource.onNext(holidayModels);
            }
        }
    }
}
