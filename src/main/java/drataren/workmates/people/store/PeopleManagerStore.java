/*
 * Holds the current set of people managers in memory and exposes it as an observable stream.
 * State.addPeopleManagers replaces the set and pushes it through a BehaviorSubject that the
 * constructor seeds with an empty set, so subscribers always see the latest set.
 */
package drataren.workmates.people.store;

import java.util.Collection;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.PeopleManager;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class PeopleManagerStore extends MemoryStore<PeopleManagerStore.State> {

    private BehaviorSubject<ImmutableSet<PeopleManager>> _peopleManagerSource;
    public final Observable<ImmutableSet<PeopleManager>> peopleManagers;

    public PeopleManagerStore(){
        _peopleManagerSource =  BehaviorSubject.create();
        peopleManagers=_peopleManagerSource.asObservable();

        state = new State();
        _peopleManagerSource.onNext(state.managers);
    }

    public class State {

        protected ImmutableSet<PeopleManager> managers;

        public State()
        {
            this.managers = new  ImmutableSet<PeopleManager>(new PeopleManager[0]);
        }

        public void addPeopleManagers(Collection<PeopleManager> peopleManagers)
        {
            // Replaces the whole set instead of merging it with earlier managers.
            this.managers = new  ImmutableSet<PeopleManager>(peopleManagers);

            _peopleManagerSource.onNext(this.managers);
        }
    }
}
