/*
 * List data view that binds the check-in list to LocationStore. Its data source is the store's
 * location-change stream, so the list is refilled each time an action replaces the stored
 * locations. It does not load data itself; the activity dispatches the loading action.
 */
package drataren.workmates.social.checkin.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.checkin.store.LocationStore;
import drataren.workmates.social.models.SocialLocation;

import rx.Observable;

public class CheckInListDataView extends ListDataView<SocialLocation> {

    private LocationStore _store;
    private final ActivityBase _activity;
    private Boolean _hasPermission;

    public CheckInListDataView(
            ActivityBase activity,
            LoadingIndicator indicator,
            RecyclerView recyclerView,
            DetectChangesRecyclerAdapter<SocialLocation, ?> adapter){
        super(indicator, recyclerView, adapter);

        // The store is resolved once, at construction, through StoreFactory.
        _store = StoreFactory.get(LocationStore.class);
        _activity = activity;
    }

    @Override
    protected Observable<Collection<SocialLocation>> createDataSource() {
        // The stream delivers only lists added after subscription, so any list stored before this
        // view subscribes does not appear.
        return _store.checkinLocationsChange();
    }

    @Override
    protected ActionBase onSyncData() {
        // No sync action is supplied here. Data reaches the list only when another part of the
        // code adds locations to the store.
        return null;
    }
}
