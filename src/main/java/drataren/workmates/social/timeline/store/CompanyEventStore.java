/*
 * Holds the attending and not-attending user-id lists of an event and turns either one into People
 * objects. updateGoingList replaces both lists, signals loadCompleted, then pushes the lists to
 * obsGoing and obsNotGoing; goingSourceChanged joins the chosen list with the temp-people map each
 * time the store reports ready.
 */
package drataren.workmates.social.timeline.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.social.models.GoingListDetail;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class CompanyEventStore extends MemoryStore<CompanyEventStore.State>
{

    /**
     * The latest lists are replayed, so an attendee list that starts listening after the load still
     * shows them.
     */
    private BehaviorSubject<List<String>> _goingSource = BehaviorSubject.create();
    private BehaviorSubject<List<String>> _notGoingSource = BehaviorSubject.create();
    public final Observable<List<String>> obsGoing = _goingSource.asObservable();
    public final Observable<List<String>> obsNotGoing = _notGoingSource.asObservable();

    private PublishSubject<Boolean> _loadCompleted;
    public final Observable<Boolean> loadCompleted;

    public CompanyEventStore()
    {
        state = new State();
        // Assigned here because the field is final; as a PublishSubject it reaches only listeners
        // subscribed at the moment a load finishes.
        loadCompleted = (_loadCompleted = PublishSubject.create()).asObservable();
    }


    public Observable<Collection<People>> goingSourceChanged(final String type)
    {
        return obsReady.flatMap(new Func1<Boolean, Observable<? extends Collection<People>>>()
        {
            @Override
            public Observable<? extends Collection<People>> call(Boolean aBoolean)
            {
                final Observable<Map<String, People>> obsTempPeople = StoreFactory.get(TempPeopleStore.class).obsTempPeople;
                // Any type other than the exact string "Attending" selects the not-going list.
                // combineLatest emits only after both the list and the people map have a value,
                // and again whenever either changes, so a refreshed people map re-resolves the
                // same ids.
                return Observable.combineLatest(StringHelper.equals(type, "Attending") ? _goingSource : _notGoingSource, obsTempPeople, new Func2<List<String>, Map<String, People>, Collection<People>>()
                {
                    @Override
                    public Collection<People> call(List<String> userIds, Map<String, People> peopleItem)
                    {
                        Collection<People> result = new ArrayList<>();
                        // Result order follows the id list; for ids [u2, u1] the collection holds
                        // the entry for u2 and then the one for u1.
                        for(String userId: userIds)
                        {
                            result.add(peopleItem.get(userId));
                        }

                        return result;
                    }
                });
            }
        });
    }

    public class State
    {
        protected List<String> goingList = new ArrayList<>();
        protected List<String> notGoingList = new ArrayList<>();

        public void updateGoingList(GoingListDetail goingSchedule)
        {
            // The lists are taken by reference from the detail object, not copied.
            goingList = goingSchedule.attending;
            notGoingList = goingSchedule.notAttending;
            // loadCompleted fires before the two subjects hold the new lists, so a listener that
            // reads obsGoing synchronously on this signal still receives the previous value.
            _loadCompleted.onNext(true);
            _notGoingSource.onNext(notGoingList);
            _goingSource.onNext(goingList);
        }
    }
}
