/*
 * Keeps the user's groups, the discoverable groups, group colors and per-group info models for a
 * file-backed redux store, and republishes each change through Rx subjects. Actions apply their
 * results to the inner State. State methods assign the result of each ImmutableSet operation back
 * to a field, then push the new set to the matching subject. onInitState reads a positional array
 * written by onSave and copies the two sync timestamps into ChannelHelper. It then empties the
 * group and color sets before calling the load callback. Group info is cached in groupInfos and
 * served per group id through obsGroupInfo.
 */
package drataren.workmates.group.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Pair;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.action.GetPendingCountAction;
import drataren.workmates.group.action.GetPendingRequestAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.CheckGroupModel;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.model.GroupPostRestriction;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.SyncPendingPostsAction;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class GroupStore extends FileStoreBase<GroupStore.State> {
    /**
     * A BehaviorSubject replays its latest set to each new subscriber, so a screen that subscribes
     * after a sync still receives the current list.
     */
    private final BehaviorSubject<ImmutableSet<Group>> _myGroupsChangedSource = BehaviorSubject.create();
    public Observable<ImmutableSet<Group>> obsMyGroups = _myGroupsChangedSource.asObservable();

    private final BehaviorSubject<ImmutableSet<Group>> _discoverGroupsChangedSource = BehaviorSubject.create();
    public Observable<ImmutableSet<Group>> obsDiscoverGroups = _discoverGroupsChangedSource.asObservable();

    private final BehaviorSubject<ImmutableSet<GroupColor>> _groupColorsChangedSource = BehaviorSubject.create();
    public Observable<ImmutableSet<GroupColor>> obsGroupColors = _groupColorsChangedSource.asObservable();

    private final BehaviorSubject<Group> _groupDetailsSource = BehaviorSubject.create();
    public Observable<Group> obsGroupDetails = _groupDetailsSource.asObservable();

    /**
     * A PublishSubject replays nothing, so a check result reaches only subscribers that are
     * present when updateCheckGroup emits it.
     */
    private final PublishSubject<CheckGroupModel> _groupExistSource = PublishSubject.create();
    public Observable<CheckGroupModel> obsGroupExit = _groupExistSource.asObservable();

    /**
     * One subject carries info for every group, so each obsGroupInfo subscriber has to filter by
     * groupId.
     */
    private final BehaviorSubject<GroupInfoModel> _groupInfoSource = BehaviorSubject.create();

    /**
     * Holds the my-groups sync timestamp in epoch milliseconds; it is emitted in onInitState and
     * may be null.
     */
    private final BehaviorSubject<Long> _lastSyncGroup = BehaviorSubject.create();
    public Observable<Long> obsLastSyncGroup = _lastSyncGroup.asObservable();

    @Override
    protected void onInitState(Object savedData, Action0 loadData) {
        // The defaults of a fresh State are the fallbacks whenever a saved slot is missing or has
        // the wrong type.
        state = new State();
        // Anything other than an Object array, including null, counts as an empty save, so every
        // slot falls back to its default.
        Object[] arrayData = savedData instanceof Object[] ? (Object[]) savedData : new Object[0];

        // Each slot is checked by length and type. For example, a saved array of length 3 restores
        // myGroups, groupColors and groupInfos, while both timestamps become null and
        // discoverGroups keeps its empty default. The generic casts do not check element types.
        state.myGroups = arrayData.length > 0 && arrayData[0] instanceof ImmutableSet<?>
                ? (ImmutableSet<Group>) arrayData[0]
                : state.myGroups;

        state.groupColors = arrayData.length > 1 && arrayData[1] instanceof ImmutableSet<?>
                ? (ImmutableSet<GroupColor>) arrayData[1]
                : state.groupColors;

        state.groupInfos = arrayData.length > 2 && arrayData[2] instanceof ImmutableSet<?>
                ? (ImmutableSet<GroupInfoModel>) arrayData[2]
                : state.groupInfos;

        state.lastSyncGroup = arrayData.length > 3 && arrayData[3] instanceof Long
                ? (Long) arrayData[3]
                : null;

        state.lastSyncDiscoverGroup = arrayData.length > 4 && arrayData[4] instanceof Long
                ? (Long) arrayData[4]
                : null;

        state.discoverGroups = arrayData.length > 5 && arrayData[5] instanceof ImmutableSet<?>
                ? (ImmutableSet<Group>) arrayData[5]
                : state.discoverGroups;

        // Copies the restored timestamps into ChannelHelper, which SyncDiscoverGroupAction reads
        // to set its lastSyncDate.
        ChannelHelper.INSTANCE.setLastSyncGroup(state.lastSyncGroup);
        ChannelHelper.INSTANCE.setLastSyncDiscoverGroup(state.lastSyncDiscoverGroup);

        // The restored group and color sets are replaced by empty ones before loadData runs, so at
        // this point only groupInfos and the two timestamps remain from the saved data.
        state.myGroups = new ImmutableSet<>();
        state.groupColors = new ImmutableSet<>();
        state.discoverGroups = new ImmutableSet<>();
        loadData.call();

        // Seeds the BehaviorSubjects so the first subscribers get a value; obsLastSyncGroup can
        // receive null here when no timestamp was saved.
        _lastSyncGroup.onNext(state.lastSyncGroup);
        _myGroupsChangedSource.onNext(state.myGroups);
        _groupColorsChangedSource.onNext(state.groupColors);
        _discoverGroupsChangedSource.onNext(state.discoverGroups);
    }

    @Override
    protected Object onSave() {
        // The slot order must match the indices read in onInitState. Slots 0, 1, 2 and 5 all pass
        // the ImmutableSet type check, so reordering them would assign the wrong sets without
        // falling back to defaults.
        return new Object[] { state.myGroups, state.groupColors, state.groupInfos, state.lastSyncGroup, state.lastSyncDiscoverGroup, state.discoverGroups };
    }

    @Override
    protected boolean hasChanged(Date date) {
        // Only myGroups, groupColors and the dispatcher decide whether the store counts as changed
        // since the given date; the other fields are not consulted.
        return state.myGroups.hasChanged(date) || state.groupColors.hasChanged(date) || dispatcher.hasChanged(date);
    }

    @Override
    protected Rule[] createDispatchingRules() {
        // Registers one rule per action class: the discover sync and the pending request, count
        // and post actions get CancelExecutingRule, while the my-group, details and color syncs
        // get CancelDispatchingRule.
        return new Rule[]{
                new CancelExecutingRule(SyncDiscoverGroupAction.class),
                new CancelDispatchingRule(SyncMyGroupAction.class),
                new CancelDispatchingRule(SyncGroupDetailsAction.class),
                new CancelDispatchingRule(SyncGroupColor.class),
                new CancelExecutingRule(GetPendingRequestAction.class),
                new CancelExecutingRule(GetPendingCountAction.class),
                new CancelExecutingRule(SyncPendingPostsAction.class),
        };
    }

    public Observable<GroupInfoModel> obsGroupInfo(String groupId) {
        // The lookup waits for obsReady, so it runs against restored state. The matching info, or
        // null when none exists, is pushed to the shared subject, and the filtered subject is
        // returned. Subscribers for other groups receive the push too, but their filters drop it.
        // A null push is dropped by every filter, so a group with no cached info emits nothing
        // until updateGroupInfo or one of the pending updates publishes a model for it.
        return obsReady.flatMap(ready -> {
            // Emit the stored info of this group first, then follow its updates
            GroupInfoModel groupInfo = null;
            for (GroupInfoModel item : state.groupInfos) {
                if (StringHelper.equals(item.groupId, groupId)) {
                    groupInfo = item;
                    break;
                }
            }

            _groupInfoSource.onNext(groupInfo);
            return _groupInfoSource.filter(item -> item != null && StringHelper.equals(groupId, item.groupId));
        });
    }

    /**
     * State is an inner, non-static class so its methods can emit on the store's subjects right
     * after changing a field.
     */
    public class State {
        protected Long lastSyncGroup = null;
        protected boolean hasMoreItems = true;
        protected Long lastSyncDiscoverGroup = null;
        protected ImmutableSet<Group> myGroups = new ImmutableSet<>();
        protected ImmutableSet<Group> discoverGroups = new ImmutableSet<>();
        protected ImmutableSet<GroupColor> groupColors = new ImmutableSet<>();
        protected ImmutableSet<GroupInfoModel> groupInfos = new ImmutableSet<>();

        /**
         * Clears the my-groups timestamp in both the state and ChannelHelper, so neither copy
         * keeps the old value.
         */
        public void refreshSyncGroup() {
            lastSyncGroup = null;
            ChannelHelper.INSTANCE.setLastSyncGroup(null);
        }

        /**
         * Recomputes the current user's member type and post restriction through ChannelHelper and
         * stores them on the group. A null result leaves the earlier local values untouched. The
         * user-specific custom restriction in settings is cleared either way.
         */
        private void updateLocalValue(Group group) {
            String currentUserId = AuthenticationStore.getUserId();
            Pair<GroupPostRestriction, MemberType> result = ChannelHelper.INSTANCE.getCurrentPostRestriction(currentUserId, group);
            if (result != null) {
                group.localMemberType = result.getSecond();
                group.localPostRestriction = result.getFirst();
            }

            if (group.settings != null) {
                group.settings.currentUserPostRestrictionCustomSetting = null;
            }
        }

        public void updateMyGroup(Group group) {
            if (group == null) return;

            myGroups = myGroups.update(group);
            _myGroupsChangedSource.onNext(myGroups);
        }

        public void addGroupColors(List<GroupColor> colors) {
            // A null or empty list keeps the previous colors; any other list replaces the whole
            // set rather than merging into it.
            if (CollectionHelper.isEmpty(colors)) return;

            groupColors = new ImmutableSet<>(colors);
            _groupColorsChangedSource.onNext(groupColors);
        }

        public void addGroupDetails(Group group) {
            if (group == null) return;

            // The isMember flag decides which list holds the group, and the group is removed from
            // the other one. Only members get their local restriction values refreshed.
            if (group.isMember) {
                updateLocalValue(group);
                myGroups = myGroups.addOrUpdate(group);
                discoverGroups = discoverGroups.remove(group);
            }
            else {
                myGroups = myGroups.remove(group);
                discoverGroups = discoverGroups.addOrUpdate(group);
            }

            // The details subject emits the group itself, so detail screens are updated even when
            // neither list changed.
            _groupDetailsSource.onNext(group);
            _myGroupsChangedSource.onNext(myGroups);
            _discoverGroupsChangedSource.onNext(discoverGroups);
        }

        public void joinGroup(Group group) {
            if (group != null) {
                myGroups = myGroups.addOrUpdate(group);
                discoverGroups = discoverGroups.remove(group);
                _myGroupsChangedSource.onNext(myGroups);
                _discoverGroupsChangedSource.onNext(discoverGroups);
            }
        }

        public void updateDiscoverGroup(Group group) {
            if (group != null) {
                discoverGroups = discoverGroups.addOrUpdate(group);
                _discoverGroupsChangedSource.onNext(discoverGroups);
            }
        }

        public void updateCheckGroup(CheckGroupModel item) {
            _groupExistSource.onNext(item);
        }

        public void addGroup(Group group) {
            // Groups without an id are ignored. Membership comes from memberList containing the
            // current user, not from isMember. The group is added to one list without being
            // removed from the other.
            if (group != null && !StringHelper.isEmpty(group.id)) {
                if (GroupHelper.containInGroup(group.memberList, AuthenticationStore.getUserId())) {
                    myGroups = myGroups.addOrUpdate(group);
                    _myGroupsChangedSource.onNext(myGroups);
                }
                else {
                    discoverGroups = discoverGroups.addOrUpdate(group);
                    _discoverGroupsChangedSource.onNext(discoverGroups);
                }
            }
        }

        public void leaveGroup(Group group) {
            if (group != null) {
                myGroups = myGroups.remove(group);
                discoverGroups = discoverGroups.addOrUpdate(group);
                _myGroupsChangedSource.onNext(myGroups);
                _discoverGroupsChangedSource.onNext(discoverGroups);
            }
        }

        public void deleteGroup(Group group) {
            if (group == null) return;

            // The list is chosen the same way as in addGroup, and the group is removed only from
            // that list.
            if (GroupHelper.containInGroup(group.memberList, AuthenticationStore.getUserId())) {
                myGroups = myGroups.remove(group);
                _myGroupsChangedSource.onNext(myGroups);
            }
            else {
                discoverGroups = discoverGroups.remove(group);
                _discoverGroupsChangedSource.onNext(discoverGroups);
            }
        }

        public void updateGroupInfo(GroupInfoModel model) {
            if (model == null) return;

            // Pushing the model reaches the obsGroupInfo subscribers whose groupId matches it.
            groupInfos = groupInfos.addOrUpdate(model);
            _groupInfoSource.onNext(model);
        }

        public void updatePendingPostCount(String groupId, int count) {
            // _getGroupInfo returns null only for a null id. An unknown id yields a new model, and
            // the addOrUpdate below makes it part of groupInfos.
            GroupInfoModel groupInfo = _getGroupInfo(groupId);
            if (groupInfo == null) return;

            // The model may be the instance already stored in the set, so it is changed in place
            // and stamped with lastChanged before addOrUpdate.
            groupInfo.pendingPostCount = count;
            groupInfo.lastChanged = new Date();

            groupInfos = groupInfos.addOrUpdate(groupInfo);
            _groupInfoSource.onNext(groupInfo);
        }

        public void updatePendingMembers(String groupId, List<PendingMemberItem> members) {
            GroupInfoModel groupInfo = _getGroupInfo(groupId);
            if (groupInfo == null) return;

            // Replaces the pending requests wholesale rather than merging them.
            groupInfo.memberRequests = new ImmutableSet<>(members);
            groupInfo.lastChanged = new Date();

            groupInfos = groupInfos.addOrUpdate(groupInfo);
            _groupInfoSource.onNext(groupInfo);
        }

        public void removePendingMember(String groupId, PendingMemberItem member) {
            GroupInfoModel groupInfo = _getGroupInfo(groupId);
            if (groupInfo == null || member == null) return;

            groupInfo.memberRequests = groupInfo.memberRequests.remove(member);
            groupInfo.lastChanged = new Date();

            groupInfos = groupInfos.addOrUpdate(groupInfo);
            _groupInfoSource.onNext(groupInfo);
        }

        public void updateLastPostedOn(String groupId, Date lastPostedOn) {
            // Only myGroups is searched, so discover groups are never updated by this method.
            if (StringHelper.isEmpty(groupId)) return;

            Group myGroup = null;
            for (Group item : myGroups) {
                if (StringHelper.equals(groupId, item.id)) {
                    myGroup = item;
                    break;
                }
            }

            if (myGroup != null) {
                // The found group is changed in place and the same set instance is re-emitted; no
                // new set is built.
                myGroup.lastPostedOn = lastPostedOn;
                _myGroupsChangedSource.onNext(myGroups);
            }
        }

        /**
         * Returns the cached model for the id, or a new model that only carries the groupId; it
         * returns null only when the id is null.
         */
        private GroupInfoModel _getGroupInfo(String groupId) {
            if (groupId == null) return null;

            for (GroupInfoModel item : groupInfos) {
                if (StringHelper.equals(item.groupId, groupId)) {
                    return item;
                }
            }

            GroupInfoModel groupInfo = new GroupInfoModel();
            groupInfo.groupId = groupId;
            return groupInfo;
        }

        /**
         * Merges one page of synced groups. checkMember selects which sync this is: true for the
         * my-groups list, timed by lastSyncGroup, and false for the discover list, which
         * SyncDiscoverGroupAction passes, timed by lastSyncDiscoverGroup.
         */
        public void updateGroups(List<Group> groups, boolean checkMember, Date lastSyncDate) {
            if (groups == null) return;

            List<Group> memberGroups = new ArrayList<>();
            List<Group> removeGroups = new ArrayList<>();
            List<Group> nonMemberGroups = new ArrayList<>();

            for (Group item : groups) {
                // Groups arriving without an id are given GroupHelper.getCompanyId() as their id.
                if (StringHelper.isEmpty(item.id)) {
                    item.setId(GroupHelper.getCompanyId());
                }

                // lastSyncDate is replaced by an item's updatedOn whenever DateHelper.before
                // reports lastSyncDate lies before it, so the stored timestamp moves forward
                // through the batch.
                if (DateHelper.INSTANCE.before(lastSyncDate, item.updatedOn)) {
                    lastSyncDate = item.updatedOn;
                }

                // Deletion wins over membership: a deleted group goes only to removeGroups,
                // whatever its isMember flag.
                if (item.isDeleted) {
                    removeGroups.add(item);
                }
                else if (item.isMember) {
                    if (checkMember) {
                        //In order to update the new local value by the current data
                        updateLocalValue(item);
                    }

                    memberGroups.add(item);
                }
                else {
                    nonMemberGroups.add(item);
                }
            }

            // Deleted groups are removed from both lists, whichever sync this is.
            if (!CollectionHelper.isEmpty(removeGroups)) {
                myGroups = myGroups.removeAll(removeGroups);
                discoverGroups = discoverGroups.removeAll(removeGroups);
            }

            // With true, member groups are added to myGroups, while non-members are only removed
            // from myGroups and are not added to discover. With false, for items A (a member) and
            // B (not a member), A leaves discoverGroups without entering myGroups, and B leaves
            // myGroups and enters discoverGroups.
            if (checkMember) {
                // Stored as epoch milliseconds; a null date stays null.
                lastSyncGroup = lastSyncDate != null ? lastSyncDate.getTime() : null;

                discoverGroups = discoverGroups.removeAll(memberGroups);
                ChannelHelper.INSTANCE.setLastSyncGroup(lastSyncGroup);
                myGroups = myGroups.removeAll(nonMemberGroups);
                myGroups = myGroups.addOrUpdate(memberGroups);
            }
            else {
                lastSyncDiscoverGroup = lastSyncDate != null ? lastSyncDate.getTime() : null;

                myGroups = myGroups.removeAll(nonMemberGroups);
                discoverGroups = discoverGroups.removeAll(memberGroups);
                discoverGroups = discoverGroups.addOrUpdate(nonMemberGroups);
                ChannelHelper.INSTANCE.setLastSyncDiscoverGroup(lastSyncDiscoverGroup);
            }

            // Both lists are emitted on every call, even when only one of them changed.
            _myGroupsChangedSource.onNext(myGroups);
            _discoverGroupsChangedSource.onNext(discoverGroups);
        }
    }
}
