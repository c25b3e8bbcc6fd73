/*
 * Screen that lets the user pick a check-in place near them. start launches the screen and returns
 * an Observable. Subscribing stores the subscriber in a static field, and tapping a list item
 * sends that place to it, completes it and closes the screen. Each resume checks location
 * permission, asks for it if needed (with a rationale dialog when Android requests one), then
 * queries Places and dispatches AddLocationAction. That action updates LocationStore, which
 * CheckInListDataView observes to fill the list. Search text is lowercased and passed to the data
 * view's filter.
 */
package drataren.workmates.social.checkin.ui;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.permission.PermissionManager;
import drataren.android.common.ui.LoadingIndicator;
import drataren.workmates.R;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.checkin.store.AddLocationAction;
import drataren.workmates.social.models.SocialLocation;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

public class CheckInListActivity extends ProcessActivity {

    private RecyclerView _recyclerView;
    private View _emptySearchView;
    private SearchView _searchView;
    private ListDataView<SocialLocation> _listDataView;

    private String _searchText;

    /**
     * Returning false on text change leaves SearchView's default handling in place. Returning true
     * on submit marks the query as handled, so no search intent is sent.
     */
    private SearchView.OnQueryTextListener _onFilterChange = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            _searchText = newText == null ? "" : newText.toLowerCase();
            _listDataView.filter(_searchText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }
    };

    /**
     * Static so that the Observable returned by start can reach this activity instance. Each new
     * subscription overwrites the previous subscriber.
     */
    private static Subscriber<? super SocialLocation> singletonSubscriber;

    /**
     * Delivers the selection as a single value followed by completion, then closes the screen.
     */
    private Action1<SocialLocation> _onSelectLocation = new Action1<SocialLocation>() {
        @Override
        public void call(SocialLocation socialLocation) {
            singletonSubscriber.onNext(socialLocation);
            singletonSubscriber.onCompleted();
            finish();
        }
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycleManager) {
        super.attachedLifeCycle(lifeCycleManager);

        // This runs on every resume, so the place list is requested again each time the screen
        // comes back into view.
        lifeCycleManager.addOnResume(new Action0() {
            @Override
            public void call() {

                final ActivityBase activity = CheckInListActivity.this;

                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION)) {
                    // When Android asks for a rationale, the permission request is delayed until
                    // the user taps OK. Dismissing the dialog without OK sends no request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_FINE_LOCATION)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CheckInListActivity.this);
                        // The message template receives the app name as its single format
                        // argument.
                        String text = String.format(
                                getString(R.string.Allow_app_to_access_your_location_while_using_the_app),
                                getString(R.string.app_name));
                        builder.setMessage(text);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                _runLocation(activity);
                            }
                        });
                        builder.show();
                    } else {
                        _runLocation(activity);
                    }
                } else {
                    _loadLocation(activity);
                }
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_listDataView};
    }

    @Override
    protected void onCreateContentView(Bundle savedDate) {
        super.onCreateContentView(savedDate);

        setContentView(R.layout.select_check_in_place_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.social_menu_checkin));
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected by closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _emptySearchView = findViewById(R.id.emptySearchView);
        _recyclerView = findViewById(R.id.recyclerView);

        CheckInListAdapter listAdapter = new CheckInListAdapter(_onSelectLocation);

        _listDataView = new CheckInListDataView(
                this,
                (LoadingIndicator) findViewById(R.id.loadingIndicator),
                _recyclerView,
                listAdapter) {
            // The list stays visible unless a search is active and matches nothing; in that case
            // the empty-search view replaces it. For example, the text "cafe" with no matches
            // shows only the empty-search view, while no data with no search text shows the list
            // area.
            @Override
            protected void onDataChanged(Collection<SocialLocation> data) {
                super.onDataChanged(data);

                boolean noData = CollectionHelper.isEmpty(data);
                boolean noSearch = StringHelper.isEmpty(_searchText);

                UIHelper.setVisibility(_recyclerView, !noData || noSearch);
                UIHelper.setVisibility(_emptySearchView, noData && !noSearch);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_check_in_place_menu, menu);

        SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.mnuSearch);

        _searchView = (SearchView) item.getActionView();
        _searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        _searchView.setIconifiedByDefault(true);
        _searchView.setOnQueryTextListener(_onFilterChange);
        _searchView.setQueryHint(getString(R.string.Where_are_you));
        // Setting the maximum width to Integer.MAX_VALUE lets the expanded search field span the
        // whole toolbar.
        _searchView.setMaxWidth(Integer.MAX_VALUE);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A denied request ends here, so the list keeps whatever the store already holds.
     */
    private void _runLocation(final ActivityBase activity) {
        PermissionManager.runRequestPermissions(activity, ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (!result) return;
                        _loadLocation(activity);
                    }
                });
    }

    /**
     * Repeats SyncCheckInLocation's five-field current-place query with a client created for this
     * activity. The results go to the store through AddLocationAction, and a failure only shows
     * the exception message in an error snackbar.
     */
    private void _loadLocation(ActivityBase activity) {
        List<Place.Field> placeFields = new ArrayList<>();
        placeFields.add(Place.Field.ID);
        placeFields.add(Place.Field.NAME);
        placeFields.add(Place.Field.RATING);
        placeFields.add(Place.Field.LAT_LNG);
        placeFields.add(Place.Field.ADDRESS);

        FindCurrentPlaceRequest request = FindCurrentPlaceRequest.builder(placeFields).build();
        PlacesClient placesClient = Places.createClient(activity);

        placesClient.findCurrentPlace(request)
                .addOnSuccessListener(new OnSuccessListener<FindCurrentPlaceResponse>() {
                    @Override
                    public void onSuccess(FindCurrentPlaceResponse response) {
                        List<SocialLocation> items = new ArrayList<>();

                        for (PlaceLikelihood likelihood : response.getPlaceLikelihoods()) {
                            items.add(new SocialLocation(likelihood.getPlace()));
                        }

                        // Starting the action updates LocationStore, whose change stream feeds the
                        // list shown here.
                        new AddLocationAction(items).start();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        SnackBarMessage.showError(e.getMessage());
                    }
                });
    }

    /**
     * The activity starts at call time, not at subscription. The returned Observable only records
     * its subscriber, which later receives the chosen place.
     */
    public static Observable<SocialLocation> start(Context context) {
        Intent intent = new Intent(context, CheckInListActivity.class);
        context.startActivity(intent);

        return Observable.create(new Observable.OnSubscribe<SocialLocation>() {
            @Override
            public void call(Subscriber<? super SocialLocation> subscriber) {
                singletonSubscriber = subscriber;
            }
        });
    }
}
