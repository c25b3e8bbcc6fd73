/*
 * List view that takes the full people stream from PeopleUISource and keeps only people whose
 * employeeId is in the id list given at construction. The ids are stored as map keys with null
 * values, so each check is a hash lookup. A null source, or an item with no people object,
 * contributes no row.
 */
package drataren.workmates.people.ui.peopleList;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;

import rx.Observable;

public class PeopleListView extends ListDataView<PeopleUIModel> {

    protected final Map<String, String> preSelectedIds = new HashMap<>();
    protected final PeopleUISource peopleUISource = new PeopleUISource();

    public PeopleListView(List<String> preSelectedIds, LoadingIndicator loadingIndicator, RecyclerView recyclerView, PeopleListAdapter adapter) {
        super(loadingIndicator, recyclerView, adapter);
        // A null list leaves the map empty, so every item is filtered out.
        if (preSelectedIds != null) {
            for (String id : preSelectedIds) {
                this.preSelectedIds.put(id, null);
            }
        }
    }

    @Override
    protected ActionBase onSyncData() {
        // No sync action is issued; the data comes from the source stream below.
        return null;
    }

    @Override
    protected Observable<Collection<PeopleUIModel>> createDataSource() {
        // The filter is recomputed on each emission and keeps the source order; sorting is left to
        // the adapter.
        return peopleUISource.peoples().map(source -> {
            List<PeopleUIModel> items = new ArrayList<>();
            if (source != null) {
                for (PeopleUIModel item : source) {
                    if (item.people != null && preSelectedIds.containsKey(item.people.employeeId))
                        items.add(item);
                }
            }
            return items;
        });
    }
}
