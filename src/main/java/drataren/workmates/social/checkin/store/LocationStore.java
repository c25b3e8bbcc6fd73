/*
 * In-memory store for the check-in place list. Actions change State through addLocations, which
 * pushes each new list into a PublishSubject. checkinLocationsChange exposes that subject to
 * observers once the store reports ready.
 */
package drataren.workmates.social.checkin.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.social.models.SocialLocation;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class LocationStore extends MemoryStore<LocationStore.State> {

    /**
     * Because a PublishSubject does not replay, an observer sees only the lists added after it
     * subscribes.
     */
    private PublishSubject<List<SocialLocation>> _locationsItemsChangedSource = PublishSubject.create();

    /**
     * State is an inner, non-static class so that addLocations can reach the store's subject.
     */
    public class State {
        protected List<SocialLocation> locations = new ArrayList<>();

        public void addLocations(Collection<SocialLocation> locations) {
            // An empty input leaves the previous list in place and emits nothing.
            if (CollectionHelper.isEmpty(locations)) return;

            // The incoming collection is copied, so later changes to the caller's collection do
            // not reach the state.
            this.locations = new ArrayList<>(locations);
            _locationsItemsChangedSource.onNext(this.locations);
        }
    }

    public Observable<Collection<SocialLocation>> checkinLocationsChange() {
        // Each ready signal from obsReady attaches the subscriber directly to the subject. Lists
        // added before then are not delivered.
        return obsReady.flatMap(new Func1<Boolean, Observable<Collection<SocialLocation>>>() {
            @Override
            public Observable<Collection<SocialLocation>> call(Boolean isReady) {
                return Observable.create(new Observable.OnSubscribe<Collection<SocialLocation>>() {
                    @Override
                    public void call(Subscriber<? super Collection<SocialLocation>> subscriber) {
                        _locationsItemsChangedSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[] {
                new CancelDispatchingRule(SyncCheckInLocation.class)
        };
    }

    @Override
    protected void initState(Action0 onSuccess) {
        // A fresh State is assigned before the base initialization runs with the callback, so the
        // state exists from that point on.
        state = new LocationStore.State();
        super.initState(onSuccess);
    }
}
