/*
 * Shows the people held in the temporary people store as a recycler list, and swaps the list for a
 * "no matches" label when there is nothing to show. The data source maps each map emitted by the
 * store to its values. When the base class reports changed data, dataSourceChanged is called with
 * whether any entries exist. onSyncData supplies no action, so the list only reflects what the
 * store already emits.
 */
package drataren.workmates.wallet.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func1;

public class GiftPointsPeopleListView extends ListDataView<People> {
    protected TextView txtNoMatchesFound;

    protected TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);

    public GiftPointsPeopleListView(View view, DetectChangesRecyclerAdapter<People, GiftPointsPeopleViewHolder> adt) {
        super((RecyclerView) view.findViewById(R.id.recyclerContentView), adt);
        // Adds 4 dp of spacing around rows, converted to pixels for the current screen before the
        // decoration is built.
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 4)));
        txtNoMatchesFound = (TextView) view.findViewById(R.id.txtNoMatchesFound);
    }

    @Override
    protected void onDataChanging(Collection<People> data) {
        super.onDataChanging(data);
    }

    @Override
    protected void onDataChanged(Collection<People> data) {
        super.onDataChanged(data);
        // An empty result hides the recycler and shows txtNoMatchesFound; any non-empty result
        // does the reverse.
        dataSourceChanged(!CollectionHelper.isEmpty(data));
    }

    @Override
    protected Observable<Collection<People>> createDataSource() {
        return peopleStore.obsTempPeople.map(new Func1<Map<String, People>, Collection<People>>() {
            @Override
            public Collection<People> call(Map<String, People> peopleList) {
                // values() is a view backed by the emitted map, so row order follows that map's
                // iteration order.
                return peopleList.values();
            }
        });
    }

    @Override
    protected ActionBase onSyncData() {
        // Returns no action, so this list is driven only by the store stream above.
        return null;
    }

    /**
     * Keeps the two views in opposite states: exactly one of the list and the no-matches label is
     * visible at a time.
     */
    public void dataSourceChanged(boolean hasData){
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        txtNoMatchesFound.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }
}
