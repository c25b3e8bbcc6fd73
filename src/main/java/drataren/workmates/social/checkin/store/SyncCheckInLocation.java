/*
 * Asynchronous store action that asks the Places SDK for the places likely at the device's current
 * position and stores them as SocialLocation items. It runs in two steps. backgroundExecutor turns
 * each emission of the permission stream into a findCurrentPlace request. applyChangeOnBackground
 * then writes the resulting list into LocationStore's state, which publishes it to observers.
 */
package drataren.workmates.social.checkin.store;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.SocialLocation;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class SyncCheckInLocation extends AsyncActionBase<LocationStore.State, Collection<SocialLocation>> {

    /**
     * This stream gates the request, and the place query starts only when it emits.
     */
    private final Observable<Boolean> _obsPermission;
    /**
     * Client used for the current-place query. findCurrentPlace needs location permission to
     * succeed.
     */
    private final PlacesClient _client;

    @Override
    protected StoreBase<LocationStore.State> getStore() {
        return StoreFactory.get(LocationStore.class);
    }

    public SyncCheckInLocation(Observable<Boolean> obsPermission, PlacesClient client){
        _obsPermission = obsPermission;
        _client = client;
    }

    @Override
    protected Observable<Collection<SocialLocation>> backgroundExecutor() {
        // The emitted Boolean is not inspected, so every emission, true or false, starts a
        // request.
        return _obsPermission
                .flatMap(new Func1<Boolean, Observable<Collection<SocialLocation>>>() {
                    @Override
                    public Observable<Collection<SocialLocation>> call(Boolean result) {
                        // The request is sent only when this inner Observable is subscribed.
                        // Success emits exactly one list and then completes, and failure ends the
                        // stream with the SDK's exception.
                        return Observable.create(new Observable.OnSubscribe<Collection<SocialLocation>>() {
                            @Override
                            public void call(Subscriber<? super Collection<SocialLocation>> subscriber) {
                                // Only these five fields are populated on the returned Place
                                // objects, and any other field read from them will be empty.
                                List<Place.Field> placeFields = new ArrayList<>();
                                placeFields.add(Place.Field.ID);
                                placeFields.add(Place.Field.NAME);
                                placeFields.add(Place.Field.RATING);
                                placeFields.add(Place.Field.LAT_LNG);
                                placeFields.add(Place.Field.ADDRESS);

                                // Use the builder to create a FindCurrentPlaceRequest.
                                FindCurrentPlaceRequest request = FindCurrentPlaceRequest.builder(placeFields).build();

                                _client.findCurrentPlace(request)
                                        .addOnSuccessListener(new OnSuccessListener<FindCurrentPlaceResponse>() {
                                            @Override
                                            public void onSuccess(FindCurrentPlaceResponse response) {
                                                List<SocialLocation> items = new ArrayList<>();
                                                // Places keep the order the SDK returns them in,
                                                // with one SocialLocation per likelihood entry.
                                                for (PlaceLikelihood likelihood : response.getPlaceLikelihoods()) {
                                                    items.add(new SocialLocation(likelihood.getPlace()));
                                                }

                                                subscriber.onNext(items);
                                                subscriber.onCompleted();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                subscriber.onError(e);
                                            }
                                        });
                            }
                        });
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(LocationStore.State state, Collection<SocialLocation> locations) {
        // An empty result leaves the previously stored locations unchanged, because addLocations
        // ignores empty input.
        state.addLocations(locations);
    }
}
