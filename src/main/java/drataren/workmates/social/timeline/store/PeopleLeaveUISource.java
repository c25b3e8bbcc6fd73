/*
 * Builds PeopleOutModel values listing who is away, either from the on-leave flag of every known
 * person or from today's time-off entries, optionally limited to one group's members. Each stream
 * uses combineLatest, so it emits only after every input has emitted once and rebuilds the whole
 * list whenever any input changes. A null group id drops the group stream and the member filter.
 */
package drataren.workmates.social.timeline.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleLeaveStore;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.social.models.PeopleOutModel;
import drataren.workmates.timeOff.model.TimeOffLeave;
import drataren.workmates.timeOff.model.TimeOffToday;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class PeopleLeaveUISource
{
    private final TimeOffStore _timeOffStore;
    private final TempPeopleStore _peopleStore;
    private final PeopleLeaveStore _peopleLeaveStore;

    public PeopleLeaveUISource()
    {
        // The three stores are looked up once, at construction.
        _timeOffStore = StoreFactory.get(TimeOffStore.class);
        _peopleStore = StoreFactory.get(TempPeopleStore.class);
        _peopleLeaveStore = StoreFactory.get(PeopleLeaveStore.class);
    }

    private Observable<PeopleOutModel> leaveStatusSource(String groupId)
    {
        if(groupId  == null)
        {
            // Without a group id the member map is null, so getPeopleLeave keeps every person
            // flagged as on leave.
            return Observable.combineLatest(_peopleLeaveStore.hasUpCommingPeople, _peopleStore.obsTempPeople,
                    (hasUpComing, peopleItem) -> getPeopleLeave(peopleItem, hasUpComing, null));
        }

        // The group is turned into a member map on each emission; the filters look up person ids
        // in it with containsKey.
        return Observable.combineLatest(_peopleLeaveStore.hasUpCommingPeople, _peopleStore.obsTempPeople, GroupHelper.obsGroupById(groupId),
                (hasUpComing, peopleItem, group) -> getPeopleLeave(peopleItem, hasUpComing, GroupHelper.toMemberMap(group)));
    }

    private Observable<PeopleOutModel> timeOffLeaveSource(String groupId)
    {
        if(groupId  == null)
        {
            return Observable.combineLatest(_peopleStore.obsTempPeople, _timeOffStore.obsLeaves,
                    (peopleItem, leave) -> getTimeOffLeave(peopleItem, leave, null));
        }
        return Observable.combineLatest(_peopleStore.obsTempPeople, _timeOffStore.obsLeaves, GroupHelper.obsGroupById(groupId),
                (peopleItem, leave, group) -> getTimeOffLeave(peopleItem, leave, GroupHelper.toMemberMap(group)));
    }

    private PeopleOutModel getTimeOffLeave(Map<String, People> peopleItem, TimeOffLeave leave, HashMap<String, GroupMember> groupMembers)
    {
        Collection<People> leaves = new ArrayList<>();
        // Example: today lists A and B, getPeople finds both, and the group members are {B}; only
        // B is added. An entry for which getPeople returns null is skipped even without a group.
        for (TimeOffToday today : leave.today)
        {
            People people = PeopleHelper.getPeople(peopleItem, today.employeeId);

            if (people != null && (groupMembers == null || groupMembers.containsKey(today.employeeId)))
                leaves.add(people);
        }

        return new PeopleOutModel(true, leaves);
    }

    private PeopleOutModel getPeopleLeave(Map<String, People> peopleItem, boolean hasUpComing, HashMap<String, GroupMember> groupMembers)
    {
        Collection<People> leaves = new ArrayList<>();
        // Order follows the people map's value iteration order; this model is built with false
        // where the time-off model is built with true.
        for (People people : peopleItem.values())
        {
            if (people.isOnLeave() && (groupMembers == null || groupMembers.containsKey(people.getId())))
                leaves.add(people);
        }

        return new PeopleOutModel(false, leaves);
    }
}
