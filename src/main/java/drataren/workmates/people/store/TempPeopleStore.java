/*
 * Holds a temporary map of people keyed by employee id, the person currently being viewed, and
 * organisation data. Each of these is published through a BehaviorSubject, so a late subscriber
 * still gets the latest value. The delete and load actions call the State mutators, which push the
 * new value to the matching subject right after the change. initState seeds an empty map and an
 * empty TempOrgData before signalling completion. hasChanged always returns false and onSaveState
 * does nothing.
 */
package drataren.workmates.people.store;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreBase;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.TempOrgData;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class TempPeopleStore extends StoreBase<TempPeopleStore.State> {

    private final BehaviorSubject<Map<String, People>> _tempPeopleSource = BehaviorSubject.create();
    public final Observable<Map<String, People>> obsTempPeople = _tempPeopleSource.asObservable();

    private final BehaviorSubject<People> _currentPeopleSource = BehaviorSubject.create();
    public final Observable<People> obsCurrentPeople = _currentPeopleSource.asObservable();

    private final BehaviorSubject<TempOrgData> _organizationSource = BehaviorSubject.create();
    public final Observable<TempOrgData> obsOrganization = _organizationSource.asObservable();

    public class State {
        protected Map<String, People> peopleMap;
        protected People currentPeople;

        public State(){
            peopleMap = new HashMap<>();
        }

        public void deletePeople(String employeeId)
        {
            // Copies the map before removing the id, so a map already emitted to subscribers is
            // not changed in place. Removing an id that is not present still causes an emission.
            Map<String, People> newPeopleMap = new HashMap<>(this.peopleMap);
            newPeopleMap.remove(employeeId);
            this.peopleMap = newPeopleMap;
            _tempPeopleSource.onNext(this.peopleMap);
        }

        public void deletePeoples(List<String> employeeIds)
        {
            if(employeeIds == null) return;

            // Same copy-then-emit pattern as deletePeople. All ids are removed first and a single
            // emission follows; duplicate ids are harmless.
            Map<String, People> newPeopleMap = new HashMap<>(this.peopleMap);
            for (String employeeId : employeeIds) {
                newPeopleMap.remove(employeeId);
            }
            this.peopleMap = newPeopleMap;
            _tempPeopleSource.onNext(this.peopleMap);
        }

        /**
         * Replaces the whole map rather than merging into it: any id missing from newPeoples is
         * dropped, and inactive employees are left out. A null argument leaves the state untouched
         * and emits nothing.
         */
        public void updatePeoples(Map<String, Employee> newPeoples){
            if (newPeoples == null) return;

            Map<String, People> peopleMap = new HashMap<>();

            for (Map.Entry<String, Employee> entry: newPeoples.entrySet()){
                String employeeId = entry.getKey();
                Employee employee = entry.getValue();
                if(!employee.isActive())
                {
                    peopleMap.remove(employeeId);
                    continue;
                }
                People people = PeopleHelper.createPeople(employee);
                peopleMap.put(employeeId, people);
            }

            this.peopleMap = peopleMap;
            _tempPeopleSource.onNext(this.peopleMap);
        }

        public void updateCurrentPeople(People people)
        {
            if(people == null) return;

            // Unlike the delete methods, this changes the current map in place. The map is emitted
            // before the current person.
            currentPeople = people;
            this.peopleMap.put(currentPeople.getId(), people);
            _tempPeopleSource.onNext(this.peopleMap);
            _currentPeopleSource.onNext(currentPeople);
        }

        public void updateOrgData(TempOrgData orgData)
        {
            // Org data is only pushed to the subject and is not kept in State.
            _organizationSource.onNext(orgData);
        }
    }

    @Override
    protected void initState(Action0 onCompleted){
        this.state = new State();
        // Seeding the subjects here makes obsTempPeople and obsOrganization emit at once to their
        // first subscribers.
        _tempPeopleSource.onNext(this.state.peopleMap);
         _organizationSource.onNext(new TempOrgData());
        onCompleted.call();
    }

    @Override
    protected boolean hasChanged(Date newLastUpdated){ return false;}

    @Override
    protected void onSaveState(){}

    /********************* Public functions *************************/
    public Map<String, People> getPeopleMap()
    {
        // Before initState has run, a fresh empty map is returned; after that, the live state map
        // is returned, not a copy.
        if(state == null)
            return new HashMap<>();
        return state.peopleMap;
    }
}
