/*
 * Joins leave entries with person records and online status to build UI models for a leave list.
 * The constructor takes three stores from StoreFactory. dataSource combines a caller-supplied
 * leave stream with the organisation's people and the notification store's online map, and
 * rebuilds the whole list whenever any of the three emits.
 */
package drataren.workmates.people.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleLeave;
import drataren.workmates.people.models.PeopleLeaveUIModel;

import rx.Observable;

public class PeopleLeaveUISource {
    protected TempPeopleStore peopleStore;
    protected PeopleLeaveStore peopleLeaveStore;
    protected NotificationStore notificationStore;

    public PeopleLeaveUISource(){
        peopleStore= StoreFactory.get(TempPeopleStore.class);
        peopleLeaveStore=StoreFactory.get(PeopleLeaveStore.class);
        notificationStore=StoreFactory.get(NotificationStore.class);
    }

    /**
     * The same join as dataSource, plus an optional membership filter. A null groupMembers keeps
     * everyone; otherwise a person whose id is not a key is dropped. A leave whose author is not
     * found among the people is skipped.
     */
    private Collection<PeopleLeaveUIModel> getPeopleLeaves(ImmutableSet<PeopleLeave> peopleLeaves,
                                                      Map<String,People> peoples,
                                                      HashMap<String, OnlineModel> onlines,
                                                      Map<String,GroupMember> groupMembers) {
         Collection<PeopleLeaveUIModel> peoplesLeave = new ArrayList<>();
        for (PeopleLeave item : peopleLeaves) {
            People people = PeopleHelper.getPeople(peoples, item.authorId);
            if (people == null) {
                continue;
            }

            if(groupMembers!= null && !groupMembers.containsKey(people.getId())) {
                continue;
            }

            // A person with no online entry is shown offline with a null working time. When an
            // entry exists, its lastChanged value becomes the working time.
            OnlineModel online = onlines.get(people.getId());
            boolean isOnline = online != null && online.isOnline;
            Date workingTime = online != null ? online.lastChanged : null;

            PeopleLeaveUIModel peopleLeaveUIModel= new PeopleLeaveUIModel(item, people, isOnline, workingTime);
            peoplesLeave.add(peopleLeaveUIModel);
        }
        return peoplesLeave;
    }

    public Observable<Collection<PeopleLeaveUIModel>> dataSource(Observable<Collection<PeopleLeave>> peopleLeaveSource) {
       // combineLatest emits only after each of the three sources has emitted at least once. After
       // that it emits on every new value from any source, paired with the latest values of the
       // other two. For example, a new online map rebuilds the models for all current leaves.
       return Observable.combineLatest(
               peopleLeaveSource,
               PeopleHelper.obsOrgPeople(),
               notificationStore.onlines,
               (peopleLeaves, peoples, onlines) -> {
                    Collection<PeopleLeaveUIModel> peopleLeavesUI = new ArrayList<>();
                    for (PeopleLeave item : peopleLeaves) {
                        People people = PeopleHelper.getPeople(peoples, item.authorId);
                        if (people == null) {
                            continue;
                        }

                        OnlineModel online = onlines.get(people.getId());
                        boolean isOnline = online !=null && online.isOnline;
                        Date workingTime = online != null ? online.lastChanged : null;

                        PeopleLeaveUIModel peopleLeaveUIModel= new PeopleLeaveUIModel(item, people, isOnline, workingTime);
                        peopleLeavesUI.add(peopleLeaveUIModel);
                    }
                    return peopleLeavesUI;
                });
    }
}
