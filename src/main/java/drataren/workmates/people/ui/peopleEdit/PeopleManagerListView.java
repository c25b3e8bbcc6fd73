/*
 * Recycler-backed list of the managers a given login user may choose from. A sync request for that
 * user's eligible managers is issued. The data source combines the eligible manager entries with a
 * map of people, keeping only the managers found in the map. A counter of combined emissions keeps
 * the loading indicator up until the second emission. After that, each change shows either the
 * list or the "no matches" text.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleManager;
import drataren.workmates.people.store.PeopleManagerStore;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.SyncEligibleManagerListAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class PeopleManagerListView extends ListDataView<People> {
    /**
     * Both stores are obtained from StoreFactory when the view is constructed.
     */
    private PeopleManagerStore peopleManagerStore = StoreFactory.get(PeopleManagerStore.class);
    private TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);

    private LoadingIndicator _indLoading;
    private View txtNoMatchesFound;
    private String _loginUserId;
    /**
     * Number of combined emissions, incremented inside the combine function and read by
     * dataSourceChanged.
     */
    private int _syncCount = 0;

    public PeopleManagerListView(View view, DetectChangesRecyclerAdapter<People, PeopleManagerViewHolder> adapter, String loginUserId) {
        // The RecyclerView is looked up by id inside the given view and handed to the base list
        // with the adapter.
        super((RecyclerView) view.findViewById(R.id.recyclerContentView), adapter);
        this._loginUserId = loginUserId;
        _configComponent(view);
    }

    private void _configComponent(View view) {
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 4)));
        txtNoMatchesFound = view.findViewById(R.id.txtNoMatchesFound);
        _indLoading = view.findViewById(R.id.indLoading);
        _indLoading.showIndicator();
    }

    @Override
    protected void onDataChanging(Collection<People> old) {
        // The indicator is shown again before each data change.
        _indLoading.showIndicator();
        super.onDataChanging(old);
    }

    @Override
    protected void onDataChanged(Collection<People> peopleList) {
        super.onDataChanged(peopleList);
        // The base class updates the list first; then visibility follows whether the new list is
        // non-empty.
        dataSourceChanged(!CollectionHelper.isEmpty(peopleList));
        onSyncComplete();
    }

    private void onSyncComplete() {
    }

    @Override
    protected ActionBase onSyncData() {
        return new SyncEligibleManagerListAction(_loginUserId);
    }

    @Override
    protected Observable<Collection<People>> createDataSource() {
        // Keeps the order of the eligible manager list and skips managers with no entry in the
        // people map. Example: managers [m1, m2] with only m2 mapped gives [m2].
        return Observable.combineLatest(peopleManagerStore.peopleManagers, peopleStore.obsTempPeople, (eligibleManagers, mappedPeople) -> {
            Collection<People> peopleList = new ArrayList<>();
            if (!eligibleManagers.isEmpty()) {
                for (PeopleManager eligibleManager : eligibleManagers) {
                    People people = mappedPeople.get(eligibleManager.getId());
                    if (people != null)
                        peopleList.add(people);
                }
            }
            _syncCount++;
            return peopleList;
        });
    }

    public void dataSourceChanged(boolean hasData) {
        // The first emission only comes from cached stores, so keep loading until a later one
        if (_syncCount > 1) {
            _indLoading.hideIndicator();
            recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
            txtNoMatchesFound.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }
}
