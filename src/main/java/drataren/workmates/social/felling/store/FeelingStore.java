/*
 * Holds the current set of feelings in memory and publishes it through a BehaviorSubject, so a
 * subscriber to feelings first gets the latest set and then each later one. The state starts with
 * an empty set, which the constructor emits at once.
 */
package drataren.workmates.social.felling.store;

import java.util.Collection;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.social.models.Feeling;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class FeelingStore extends MemoryStore<FeelingStore.State>
{
    public class State {
        protected ImmutableSet<Feeling> feelings;

        public State()
        {
            feelings = new ImmutableSet<>(new Feeling[0]);
        }

        public void addFeelings(Collection<Feeling> feelings)
        {
            // Replaces the whole set rather than merging into it, then pushes the new set to
            // subscribers.
            this.feelings = new ImmutableSet<>(feelings);
            _feelingSource.onNext(this.feelings);
        }
    }

    private BehaviorSubject<ImmutableSet<Feeling>> _feelingSource;
    public final Observable<ImmutableSet<Feeling>> feelings;

    public FeelingStore()
    {
        state = new State();
        _feelingSource = BehaviorSubject.create();
        feelings = _feelingSource.asObservable();
        _feelingSource.onNext(state.feelings);
    }
}
