/*
 * Builds the observable streams that time-off screens read, by combining streams from the time-off
 * store with people and group streams and reshaping the results: sorting, filtering, matching
 * employees and turning type ids into names. Each public method either returns null when the store
 * from StoreFactory is null, or delegates to one that does; otherwise it returns an Observable
 * that recomputes through map or combineLatest whenever a source emits. Type lists, balances and
 * dates are used only when the store model's employeeId equals the requested owner; otherwise they
 * yield null or empty results. Request lists share one type-id map and one filter helper. The
 * upcoming and today lists share helpers that join leave entries to people, optionally limited to
 * group members.
 */
package drataren.workmates.timeOff.store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.DateModel;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.TimeOffBalanceModel;
import drataren.workmates.timeOff.model.TimeOffDateModel;
import drataren.workmates.timeOff.model.TimeOffLeave;
import drataren.workmates.timeOff.model.TimeOffLeaveUIModel;
import drataren.workmates.timeOff.model.TimeOffRequestFilterValue;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;
import drataren.workmates.timeOff.model.TimeOffToday;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.model.TimeOffTypeModel;
import drataren.workmates.timeOff.model.TimeOffTypeUIModel;
import drataren.workmates.timeOff.model.TimeOffUpcoming;
import drataren.workmates.timeOff.model.TimeOffUpcomingDetail;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;

public class TimeOffUISource {
    /**
     * May be null. Every public method checks it first, or calls getBalances, which checks it, and
     * returns null instead of an Observable.
     */
    private final TimeOffStore _timeOffStore = StoreFactory.get(TimeOffStore.class);
    /**
     * Supplies the peoples() stream that upcoming and timeOffToday join against the leave entries.
     */
    private final PeopleUISource _peopleUISource = new PeopleUISource();

    /**
     * Emits null when the type model is missing, has no items, or belongs to an employee other
     * than ownerId. Callers treat null as "types not ready" and return empty results. If two items
     * share a typeId, HashMap.put keeps the later one.
     */
    private Observable<Map<String, TimeOffTypeItem>> _getTypesMap(
            TimeOffStore timeOffStore,
            String ownerId) {
        return timeOffStore.obsCurrentType.map(new Func1<TimeOffTypeModel, Map<String, TimeOffTypeItem>>() {
            @Override
            public Map<String, TimeOffTypeItem> call(final TimeOffTypeModel typeModel) {
                if (typeModel == null || typeModel.items == null || !StringHelper.equals(ownerId, typeModel.employeeId))
                    return null;

                Map<String, TimeOffTypeItem> typeModelMap = new HashMap<>();

                for (TimeOffTypeItem item : typeModel.items) {
                    typeModelMap.put(item.typeId, item);
                }

                return typeModelMap;
            }
        });
    }

    /**
     * Passes ShareHelper.updatePagingFilter two lambdas: one turns a request item into a UI model,
     * the other decides whether that UI model passes filterValue. Callers return uiModels after
     * this call.
     */
    private void _filterRequests(Collection<TimeOffRequestUIModel> uiModels,
                                 DetectState<TimeOffRequestItem> response,
                                 Map<String, TimeOffTypeItem> typeIdMap,
                                 TimeOffRequestFilterValue filterValue) {
        ShareHelper.updatePagingFilter(
                uiModels,
                response,
                filterValue,
                timeOffRequestItem -> {
                    // The map's type name takes priority over the name stored on the request,
                    // which is used only when the type id is not in the map. Example: with map
                    // {"A" -> "Vacation"}, a request of type "A" named "Old" shows "Vacation", and
                    // a request of type "B" keeps its own name. A null request looks up the null
                    // key, which HashMap allows.
                    TimeOffTypeItem timeOffTypeItem = typeIdMap.get(timeOffRequestItem != null ? timeOffRequestItem.timeOffTypeId : null);
                    return new TimeOffRequestUIModel((timeOffTypeItem != null ? timeOffTypeItem.typeName : (timeOffRequestItem != null ? timeOffRequestItem.timeOffTypeName : null)), timeOffRequestItem);
                },
                timeOffRequestUIModel -> {
                    // With a null filterValue, isAllow starts false and no check below runs, so no
                    // request passes.
                    boolean isAllow = filterValue != null;
                    if (filterValue != null) {
                        // Check start ending
                        if (filterValue.startDate != null && filterValue.endDate != null) {
                            // This is an overlap test, applied only when both bounds are set. A
                            // request passes if it ends on or after the filter start and starts on
                            // or before the filter end. Example: with a filter of day 10 to day
                            // 20, a request from day 18 to 25 passes, and one from day 21 to 25
                            // fails.
                            isAllow = DateTimeHelper.compareDate(timeOffRequestUIModel.item.endDate, filterValue.startDate) >= 0 &&
                                    DateTimeHelper.compareDate(timeOffRequestUIModel.item.startDate, filterValue.endDate) <= 0;
                        }

                        // Check statuses
                        if (isAllow && !StringHelper.isEmpty(filterValue.statuses)) {
                            // A request with a null approvalStatus skips the status check and
                            // keeps the result of the date check. Otherwise the status is matched
                            // in its toString form.
                            if (timeOffRequestUIModel.item.approvalStatus != null)
                                isAllow = filterValue.statuses.contains(timeOffRequestUIModel.item.approvalStatus.toString());
                        }

                        // This check runs only if the request passed the earlier checks, and only
                        // when type ids are given.
                        if (isAllow && !StringHelper.isEmpty(filterValue.typeIds)){
                            isAllow = filterValue.typeIds.contains(timeOffRequestUIModel.item.timeOffTypeId);
                        }
                    }

                    return isAllow;
                }
        );
    }

    /**
     * Emits one entry for each pair of a leave detail and a person with the same employee id.
     * Entries follow the order of the upcoming days, then the leave order within each day. A
     * person who appears twice in peoples is emitted twice. Each entry carries that day's date and
     * the day's leave count. With groupMemberMap set, both the entries and the count cover group
     * members only. Example: a day with 5 leaves, 2 of them by members, yields 2 entries, each
     * with numberTimeOff 2.
     */
    private List<PeopleUIModel> _getUpcoming(TimeOffLeave leave, Collection<PeopleUIModel> peoples, Map<String, GroupMember> groupMemberMap){
        List<PeopleUIModel> result = new ArrayList<>();
        // Returns an empty list, never null, so subscribers can iterate without checks.
        if (leave == null || CollectionHelper.isEmpty(leave.upcoming)) return result;

        for (TimeOffUpcoming upcoming : leave.upcoming) {
            // Days with no date or no leaves are skipped entirely and add nothing to the result.
            if (upcoming.date != null && !CollectionHelper.isEmpty(upcoming.leaves)){
                int numberTimeOff = upcoming.leaves.size(); // Default number all

                if (groupMemberMap != null) {
                    numberTimeOff = 0; // Re calculation number time off when filter
                    for (TimeOffUpcomingDetail leaveDetail : upcoming.leaves) {
                        if (groupMemberMap.containsKey(leaveDetail.employeeId))
                            ++numberTimeOff;
                    }
                }

                for (TimeOffUpcomingDetail leaveDetail : upcoming.leaves) {
                    for (PeopleUIModel people : peoples) {
                        if (!StringHelper.equals(people.getId(), leaveDetail.employeeId))
                            continue;

                        if (groupMemberMap != null && !groupMemberMap.containsKey(leaveDetail.employeeId))
                            continue; // Filter by group members

                        // Builds a new model from the person's fields, so setting timeOffType,
                        // numberTimeOff and timeOffDate below never changes the objects shared by
                        // the people stream.
                        PeopleUIModel upcomingPeople = new PeopleUIModel(
                                people.people, // Use real people object
                                people.isOnline, // Use real isOnline value
                                leaveDetail.lastChanged, // LastChange time
                                people.hasTimeOff);

                        upcomingPeople.timeOffType = leaveDetail.timeOffType;
                        upcomingPeople.numberTimeOff = numberTimeOff;
                        upcomingPeople.timeOffDate = upcoming.date;
                        result.add(upcomingPeople); // Add people
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same join as _getUpcoming, but over today's entries and without a date or count. People are
     * the outer loop, so results follow the order of the people list. A person with several
     * entries today gets one result per entry.
     */
    private List<PeopleUIModel> _getTimeOffToday(TimeOffLeave leave, Collection<PeopleUIModel> peoples, Map<String, GroupMember> groupMemberMap){
        List<PeopleUIModel> result = new ArrayList<>();
        if (leave == null || CollectionHelper.isEmpty(leave.today)) return result;

        for (PeopleUIModel people : peoples) {
            for (TimeOffToday today : leave.today){
                if (!StringHelper.equals(people.getId(), today.employeeId))
                    continue;

                if (groupMemberMap != null && !groupMemberMap.containsKey(today.employeeId)) // Filter by group members
                    continue;

                // A fresh model again, so the timeOffType set below stays off the shared people
                // objects.
                PeopleUIModel upcomingPeople = new PeopleUIModel(
                        people.people, // Use real people object
                        people.isOnline, // Use real isOnline value
                        today.lastChanged, // LastChange time
                        people.hasTimeOff);

                upcomingPeople.timeOffType = today.timeOffType;
                result.add(upcomingPeople); // Add people
            }
        }

        return result;
    }

    /**
     * With no groupId, the leaves are joined against all people. With a groupId, the group's
     * stream is added as a third source, and its member map limits the result to members.
     * combineLatest emits nothing until every source has emitted once, then recomputes on each new
     * value from any of them.
     */
    public  Observable<Collection<PeopleUIModel>> upcoming(String groupId){
        if (_timeOffStore == null) return null;

        if (groupId == null)
            return Observable.combineLatest(
                    _peopleUISource.peoples(),
                    _timeOffStore.obsLeaves,
                    new Func2<Collection<PeopleUIModel>, TimeOffLeave, Collection<PeopleUIModel>>() {
                        @Override
                        public Collection<PeopleUIModel> call(Collection<PeopleUIModel> peoples, TimeOffLeave leave) {

                            return _getUpcoming(leave, peoples, null);
                        }
                    });
        else
            return Observable.combineLatest(
                    _peopleUISource.peoples(),
                    _timeOffStore.obsLeaves,
                    GroupHelper.obsGroupById(groupId),
                    new Func3<Collection<PeopleUIModel>, TimeOffLeave, Group, Collection<PeopleUIModel>>() {
                        @Override
                        public Collection<PeopleUIModel> call(Collection<PeopleUIModel> peoples, TimeOffLeave leave, Group group) {

                            return _getUpcoming(leave, peoples, GroupHelper.toMemberMap(group));
                        }
                    });
    }

    /**
     * Same branching as upcoming, so a groupId limits today's list to the members of that group.
     * With groupId null, everyone with an entry today is included.
     */
    public  Observable<Collection<PeopleUIModel>> timeOffToday(String groupId){
        if (_timeOffStore == null) return null;

        if (groupId == null)
            return Observable.combineLatest(
                    _peopleUISource.peoples(),
                    _timeOffStore.obsLeaves,
                    new Func2<Collection<PeopleUIModel>, TimeOffLeave, Collection<PeopleUIModel>>() {
                        @Override
                        public Collection<PeopleUIModel> call(Collection<PeopleUIModel> peoples, TimeOffLeave leave) {

                            return _getTimeOffToday(leave, peoples, null);
                        }
                    });
        else
            return Observable.combineLatest(
                    _peopleUISource.peoples(),
                    _timeOffStore.obsLeaves,
                    GroupHelper.obsGroupById(groupId),
                    new Func3<Collection<PeopleUIModel>, TimeOffLeave, Group, Collection<PeopleUIModel>>() {
                        @Override
                        public Collection<PeopleUIModel> call(Collection<PeopleUIModel> peoples, TimeOffLeave leave, Group group) {

                            return _getTimeOffToday(leave, peoples, GroupHelper.toMemberMap(group));
                        }
                    });
    }

    /**
     * Converts the stored set to a list and orders it with TimeOffHelper.sortFutureLeave, keeping
     * the isSync flag. models.data is dereferenced, so each emission must carry data.
     */
    public Observable<SyncData<List<FutureLeaveItem>>> futureLeaves() {
        if (_timeOffStore == null) return null;

        return _timeOffStore.futureLeaves.map(new Func1<SyncData<ImmutableSet<FutureLeaveItem>>, SyncData<List<FutureLeaveItem>>>() {
            @Override
            public SyncData<List<FutureLeaveItem>> call(SyncData<ImmutableSet<FutureLeaveItem>> models) {
                List<FutureLeaveItem> returnModel = models.data.toList();
                Collections.sort(returnModel, new Comparator<FutureLeaveItem>() {
                    @Override
                    public int compare(FutureLeaveItem lhs, FutureLeaveItem rhs) {
                        return TimeOffHelper.sortFutureLeave(lhs, rhs);
                    }
                });
                return new SyncData<>(returnModel, models.isSync);
            }
        });
    }

    /**
     * Balances are first sorted by localized type name, then, once synced, reordered to follow the
     * owner's type list. Balances that match no type keep their name order and are appended at the
     * end. Example: types [Sick, Vacation] and balances [Personal, Sick, Vacation] give [Sick,
     * Vacation, Personal]. Output waits until getTimeOffTypes and the store's balances have each
     * emitted.
     */
    public Observable<SyncData<List<BalanceItem>>> balances(final String ownerId) {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(getTimeOffTypes(ownerId),
                _timeOffStore.balances.map(new Func1<SyncData<ImmutableSet<BalanceItem>>, SyncData<List<BalanceItem>>>() {
                    @Override
                    public SyncData<List<BalanceItem>> call(SyncData<ImmutableSet<BalanceItem>> syncData) {
                        List<BalanceItem> items = syncData.data.toList();
                        Collections.sort(items, new Comparator<BalanceItem>() {
                            @Override
                            public int compare(BalanceItem lhs, BalanceItem rhs) {
                                return LocalizeUtil.compare(lhs.type, rhs.type);
                            }
                        });
                        return new SyncData<>(items, syncData.isSync);
                    }
                }),
                new Func2<List<TimeOffTypeItem>, SyncData<List<BalanceItem>>, SyncData<List<BalanceItem>>>() {
                    @Override
                    public SyncData<List<BalanceItem>> call(List<TimeOffTypeItem> timeOffTypeItems,
                                                            SyncData<List<BalanceItem>> models) {
                        // Data that is not yet synced passes through as it is, still in name
                        // order, without the type reordering.
                        if (models == null || models.isSync == false)
                            return models;

                        // Make new list
                        List<BalanceItem> balances = new ArrayList<>(models.data);

                        // A null type list means the owner's types are unavailable, so the name
                        // order is kept.
                        if (timeOffTypeItems == null) {// Do not have order
                            return new SyncData<>(balances,models.isSync);
                        }
                        else {// Sort by type list
                            List<BalanceItem> sortedBalances = new ArrayList<>();

                            // Add balances in type order
                            for (TimeOffTypeItem type : timeOffTypeItems) {
                                BalanceItem foundItem = null;
                                for (BalanceItem balance : balances) {
                                    // A balance matches a type only if both the id and the name
                                    // are equal. A balance with the right id but a different name
                                    // falls into the remaining group.
                                    if (StringHelper.equals(type.typeId, balance.typeId) &&
                                            StringHelper.equals(type.typeName, balance.type)) {
                                        foundItem = balance;
                                        sortedBalances.add(balance);
                                        break;
                                    }
                                }

                                // Removing the match means each balance is placed at most once,
                                // even if the type list repeats a type. When nothing matched,
                                // foundItem is null, and remove(null) removes nothing unless the
                                // list holds a null.
                                balances.remove(foundItem);
                            }

                            // Add remaining balances to last
                            sortedBalances.addAll(balances);

                            return new SyncData<>(sortedBalances,models.isSync);
                        }
                    }
                });
    }

    /**
     * Emits the owner's type list as held by the model, or null when there is no model or it
     * belongs to another employee. balances combines with this stream and reads null as "keep name
     * order".
     */
    public Observable<List<TimeOffTypeItem>> getTimeOffTypes(final String ownerId) {
        if (_timeOffStore == null) return null;

        return _timeOffStore.obsCurrentType.map(new Func1<TimeOffTypeModel, List<TimeOffTypeItem>>() {
            @Override
            public List<TimeOffTypeItem> call(final TimeOffTypeModel typeModel) {
                if (typeModel == null || !StringHelper.equals(ownerId, typeModel.employeeId))
                    return null;

                return typeModel.items;
            }
        });
    }

    /**
     * Produces one UI model per type of the owner, in the model's order, and fills in current
     * hours and days when balances are known and tenant tracking is on. Inactive types always stay
     * in the list. includeDeactivate only decides whether they also get balance values.
     */
    public Observable<Collection<TimeOffTypeUIModel>> getTimeOffTypes(final String userId, final String ownerId, final boolean includeDeactivate) {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(
                _timeOffStore.balances,
                _timeOffStore.obsBalance,
                _timeOffStore.obsCurrentType,
                new Func3<SyncData<ImmutableSet<BalanceItem>>, TimeOffBalanceModel, TimeOffTypeModel, Collection<TimeOffTypeUIModel>>() {
                    @Override
                    public Collection<TimeOffTypeUIModel> call(SyncData<ImmutableSet<BalanceItem>> syncData,
                                                               TimeOffBalanceModel balanceModel,
                                                               TimeOffTypeModel typeModel) {
                        List<TimeOffTypeUIModel> uiModels = new ArrayList<>();

                        if (typeModel != null && typeModel.items != null && StringHelper.equals(typeModel.employeeId, ownerId)) {
                            List<TimeOffTypeItem>  typeModels = new ArrayList<>(typeModel.items);
                            for (TimeOffTypeItem model : typeModels) {
                                uiModels.add(new TimeOffTypeUIModel(model));
                            }
                        }

                        ImmutableSet<BalanceItem> balances = null;

                        // The balance model wins if it belongs to the owner. Otherwise the user's
                        // own balances stream is used, but only when the owner is the current
                        // user. With neither, balances stay null and no values are filled in.
                        if (balanceModel != null && StringHelper.equals(balanceModel.employeeId, ownerId))
                            balances = balanceModel.items;
                        else if (syncData != null && StringHelper.equals(ownerId, userId))
                            balances = syncData.data;

                        boolean trackingBalances = false;
                        // Settings are read on each recomputation, not subscribed to. A settings
                        // change alone does not re-emit, and takes effect at the next emission
                        // from one of the three stores.
                        SettingsModel settings = SettingStore.instance.getSettingsModel();
                        if (settings != null && settings.tenant != null)
                            trackingBalances = settings.tenant.isTimeOffBalanceTrackingEnabled;

                        if (balances != null && trackingBalances == true) {
                            // Fill balance to uiModels item
                            for (TimeOffTypeUIModel uiModel : uiModels) {
                                if (!uiModel.item.isActive && includeDeactivate == false)
                                    continue;

                                // The first balance with a matching typeId wins. Types with no
                                // balance keep the values the TimeOffTypeUIModel constructor gave
                                // them.
                                for (BalanceItem balance : balances) {
                                    if (StringHelper.equals(uiModel.item.typeId, balance.typeId)) {
                                        uiModel.currentHours = balance.currentBalanceHours;
                                        uiModel.currentDays = balance.currentBalanceDays;
                                        break;
                                    }
                                }
                            }
                        }

                        return uiModels;
                    }
                });
    }

    /**
     * Uses the same source priority as the type overload: the owner's balance model first, then
     * the user's own balances when the owner is the user. Emits an empty list rather than null
     * when neither applies.
     */
    public Observable<Collection<BalanceItem>> getBalances(String userId, final String ownerId) {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(
                _timeOffStore.balances,
                _timeOffStore.obsBalance,
                new Func2<SyncData<ImmutableSet<BalanceItem>>, TimeOffBalanceModel, Collection<BalanceItem>>() {
                    @Override
                    public Collection<BalanceItem> call(SyncData<ImmutableSet<BalanceItem>> syncData,
                                                        TimeOffBalanceModel balanceModel) {
                        if (balanceModel != null && balanceModel.items != null && StringHelper.equals(ownerId, balanceModel.employeeId))
                            return balanceModel.items.toList();
                        else if (syncData != null && syncData.data != null && StringHelper.equals(ownerId, userId))
                            return syncData.data.toList();

                        return new ArrayList<>();
                    }
                });
    }

    /**
     * Returns null when getBalances does, which happens when the store is missing. Each emission
     * is the first balance whose typeId matches, or null when none does.
     */
    public Observable<BalanceItem> getBalanceById(String userId, final String ownerId, final String typeId) {
        Observable<Collection<BalanceItem>> balancesObservable = getBalances(userId, ownerId);

        if (balancesObservable == null)
            return null;

        return balancesObservable.map(new Func1<Collection<BalanceItem>, BalanceItem>() {
            @Override
            public BalanceItem call(Collection<BalanceItem> balanceItems) {
                if (balanceItems != null) {
                    for (BalanceItem item : balanceItems) {
                        if (StringHelper.equals(item.typeId, typeId))
                            return item;
                    }
                }

                return null;
            }
        });
    }

    /**
     * Merges the owner's sorted leave dates into runs of consecutive days, then marks each week
     * with the selected range and the runs that touch it. The week models passed in are changed in
     * place and returned inside the result. selectTimeOffModel and weekUIModels must be non-null,
     * because both are dereferenced even when no dates apply.
     */
    public Observable<TimeOffLeaveUIModel> getTimeOffDates(final String ownerId,
                                                           Observable<Collection<WeekUIModel>> weekUIModels,
                                                           Observable<SelectTimeOffModel> obsSelectModel) {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(
                weekUIModels,
                _timeOffStore.obsDate,
                obsSelectModel,
                new Func3<Collection<WeekUIModel>, TimeOffDateModel, SelectTimeOffModel, TimeOffLeaveUIModel>() {
                    @Override
                    public TimeOffLeaveUIModel call(Collection<WeekUIModel> weekUIModels,
                                                    TimeOffDateModel dateModel,
                                                    SelectTimeOffModel selectTimeOffModel) {
                        List<DateModel> dateModels = new ArrayList<>();

                        if (dateModel != null && dateModel.dates != null && StringHelper.equals(ownerId, dateModel.employeeId)) {
                            // Sorts the model's own date list in place, so the run detection below
                            // sees ascending days.
                            Collections.sort(dateModel.dates, new Comparator<Date>() {
                                @Override
                                public int compare(Date date, Date t1) {
                                    return DateTimeHelper.compareDate(date, t1);
                                }
                            });

                            // calendarDate holds the day right after the current run's end. Its
                            // starting value, today, never matters, because the first date always
                            // opens a new run while oldDate is null.
                            Calendar calendarDate = Calendar.getInstance();
                            DateModel oldDate = null;

                            for (Date rawDate : dateModel.dates) {
                                // Trace for days 3, 4, 4, 6. Day 3 opens run 3–3, and the expected
                                // day becomes 4. Day 4 equals the expected day, extends the run to
                                // 3–4, and the expected day becomes 5. The repeated 4 is before 5,
                                // so it is skipped. Day 6 is after 5, so it opens run 6–6. The
                                // result is [3–4] and [6–6].
                                int compareResult = DateTimeHelper.compareDate(calendarDate.getTime(), rawDate);

                                // Only repeated days land here, since the list is sorted. The
                                // continue also skips the increment below, so the expected day
                                // does not move.
                                if (oldDate != null && compareResult > 0) {
                                    // Date already covered by current range
                                    continue;
                                }
                                else if (oldDate == null || compareResult < 0) {
                                    // Not in old date range
                                    oldDate = new DateModel();
                                    oldDate.end = rawDate;
                                    oldDate.start = rawDate;
                                    dateModels.add(oldDate);

                                    calendarDate.setTime(rawDate);
                                } else {
                                    // In old date range, update
                                    oldDate.end = rawDate;
                                }

                                // Add next day
                                calendarDate.add(Calendar.DATE, 1);
                            }
                        }

                        // Check with request start - end date
                        for (WeekUIModel uiModel : weekUIModels) {
                            // The selected range is copied into a week only when it falls in that
                            // week. Otherwise it is cleared, because week models are reused across
                            // emissions and would keep values from an earlier selection.
                            if (TimeOffHelper.isInWeek(uiModel, selectTimeOffModel.start, selectTimeOffModel.end)) {
                                uiModel.sEnd = selectTimeOffModel.end;
                                uiModel.sStart = selectTimeOffModel.start;
                            }
                            else {
                                uiModel.sEnd = null;
                                uiModel.sStart = null;
                            }

                            // Run bounds are rebuilt from scratch on each emission, so runs that
                            // no longer apply do not stay in the lists.
                            uiModel.pEnds = new ArrayList<>();
                            uiModel.pStarts = new ArrayList<>();
                            boolean isUpdated = false;

                            for (DateModel model : dateModels) {
                                if (TimeOffHelper.isInWeek(uiModel, model.start, model.end)) {
                                    uiModel.pEnds.add(model.end);
                                    uiModel.pStarts.add(model.start);
                                    isUpdated = true;
                                }
                            }

                            // A week with no run gets null lists rather than empty ones, so null
                            // means "no leave this week".
                            if (!isUpdated) {
                                uiModel.pEnds = null;
                                uiModel.pStarts = null;
                            }
                        }

                        return new TimeOffLeaveUIModel(dateModels, weekUIModels);
                    }
                });
    }

    /**
     * Joins the store's request state with the owner's type map and the caller's filter. It emits
     * an empty collection while the type map is null. The result is rebuilt on every emission,
     * including each new filter value.
     */
    public Observable<Collection<TimeOffRequestUIModel>> getTimeOffRequests(final String ownerId, Observable<TimeOffRequestFilterValue> filter) {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(
                _timeOffStore.obsRequests,
                _getTypesMap(_timeOffStore, ownerId),
                filter,
                new Func3<DetectState<TimeOffRequestItem>, Map<String, TimeOffTypeItem>, TimeOffRequestFilterValue, Collection<TimeOffRequestUIModel>>() {
                    @Override
                    public Collection<TimeOffRequestUIModel> call(DetectState<TimeOffRequestItem> response,
                                                                  Map<String, TimeOffTypeItem> typeIdMap,
                                                                  TimeOffRequestFilterValue filterValue) {
                        Collection<TimeOffRequestUIModel> uiModels = new ArrayList<>();
                        if (typeIdMap == null)
                            return uiModels;

                        _filterRequests(uiModels, response, typeIdMap, filterValue);
                        return uiModels;
                    }
                });
    }

    /**
     * Picks the request state stored under timeOffTypeId in obsRequestsMap. It yields an empty
     * collection when there is no entry for that type or the owner's type map is not ready. The
     * map itself must be non-null.
     */
    public Observable<Collection<TimeOffRequestUIModel>> getTimeOffRequests(
            final String timeOffTypeId,
            final String ownerId,
            Observable<TimeOffRequestFilterValue> filter) {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(
                _timeOffStore.obsRequestsMap,
                _getTypesMap(_timeOffStore, ownerId),
                filter,
                new Func3<Map<String, DetectState<TimeOffRequestItem>>, Map<String, TimeOffTypeItem>, TimeOffRequestFilterValue, Collection<TimeOffRequestUIModel>>() {
                    @Override
                    public Collection<TimeOffRequestUIModel> call(Map<String, DetectState<TimeOffRequestItem>> map,
                                                                  Map<String, TimeOffTypeItem> typeIdMap,
                                                                  TimeOffRequestFilterValue filterValue) {
                        Collection<TimeOffRequestUIModel> uiModels = new ArrayList<>();
                        DetectState<TimeOffRequestItem> response = map.get(timeOffTypeId);

                        if (response != null && typeIdMap != null) {
                            _filterRequests(uiModels, response, typeIdMap, filterValue);
                        }

                        return uiModels;
                    }
                });
    }

    /**
     * Turns the single most recent request into a UI model with its resolved type name and total
     * request count. It emits SyncData with null data whenever the request or the type map is
     * missing. isSync is false when the source data itself is null.
     */
    public Observable<SyncData<TimeOffRequestUIModel>> getTimeOffRecent(final String ownerId) {
        if (_timeOffStore == null) return null;

        return Observable.combineLatest(
                _timeOffStore.obsRecentTimeOff,
                _getTypesMap(_timeOffStore, ownerId),
                new Func2<SyncData<TimeOffRequestItem>, Map<String, TimeOffTypeItem>, SyncData<TimeOffRequestUIModel>>() {
                    @Override
                    public SyncData<TimeOffRequestUIModel> call(SyncData<TimeOffRequestItem> data, Map<String, TimeOffTypeItem> typeIdMap) {
                        boolean isSync = data != null && data.isSync;

                        if (data == null || data.data == null || typeIdMap == null)
                            return new SyncData<>(null, isSync);

                        TimeOffTypeItem timeOffTypeModel = typeIdMap.get(data.data.timeOffTypeId);
                        // As in _filterRequests, the map's type name takes priority, and the
                        // request's own name is used when its type id is not in the map.
                        TimeOffRequestUIModel uiModel = new TimeOffRequestUIModel((timeOffTypeModel == null ? data.data.timeOffTypeName : timeOffTypeModel.typeName), data.data);
                        uiModel.totalRequest = data.total;
                        return new SyncData<>(uiModel, isSync);
                    }
                });
    }
}
