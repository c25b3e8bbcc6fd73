/*
 * Keeps the current set of people's leave entries in memory and republishes it through RxJava
 * BehaviorSubjects. The inner State class writes both values: addPeopleLeaves replaces the whole
 * set, recomputes the upcoming flag, then pushes each value. Both subjects are seeded in the
 * constructor, so a new subscriber gets the latest set and flag right away.
 */
package drataren.workmates.people.store;

import java.util.Collection;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.PeopleLeave;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class PeopleLeaveStore extends MemoryStore<PeopleLeaveStore.State> {

    private BehaviorSubject<ImmutableSet<PeopleLeave>> _peoplesLeaveSource;
    public  final Observable<ImmutableSet<PeopleLeave>> peopleLeaves;

    private BehaviorSubject<Boolean> _hasUpComingPeopleSource;
    public final Observable<Boolean> hasUpCommingPeople;

    public PeopleLeaveStore(){
        _hasUpComingPeopleSource =  BehaviorSubject.create();
        hasUpCommingPeople = _hasUpComingPeopleSource.asObservable();
        _peoplesLeaveSource = BehaviorSubject.create();
        peopleLeaves = _peoplesLeaveSource.asObservable();

        // The subjects must exist before State is built, because State pushes into them. The seed
        // values are an empty set and false.
        state = new State();
        _hasUpComingPeopleSource.onNext(state.hasUpComing);
        _peoplesLeaveSource.onNext(state.peoplesLeave);
    }

    public class State {
        protected ImmutableSet<PeopleLeave> peoplesLeave;
        protected boolean hasUpComing;
        public State()
        {
            this.peoplesLeave = new  ImmutableSet<PeopleLeave>(new PeopleLeave[0]);
        }

        public void addPeopleLeaves(Collection<PeopleLeave> peopleLeaves){
            this.peoplesLeave = new ImmutableSet<PeopleLeave>(peopleLeaves);

            // The flag is true when the new collection has at least one entry: three leaves give
            // true, an empty list gives false.
            this.hasUpComing = !CollectionHelper.isEmpty(peopleLeaves);

            _peoplesLeaveSource.onNext(this.peoplesLeave);
            _hasUpComingPeopleSource.onNext(hasUpComing);
        }
    }
}
