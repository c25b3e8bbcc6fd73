/*
 * Shows the people who can receive kudos in a recycler list, limited to one group's members unless
 * the group id equals the company id. createDataSource joins the store's people map with a group
 * stream, and the combined collection is recomputed whenever either one emits. Each new collection
 * reaches onDataChanged, which switches between the list and a "no matches" text. onSyncData
 * supplies no sync action, so the list only reflects what is already in the store.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func2;

public class KudosPeopleListView extends ListDataView<People> {
    /**
     * Resolved through StoreFactory when the view is built; its obsTempPeople stream is the map of
     * people keyed by id that the list is built from.
     */
    protected TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
    protected String groupId;
    protected TextView txtNoMatchesFound;

    public KudosPeopleListView(View rootView, DetectChangesRecyclerAdapter<People, KudosPeopleViewHolder> adapter, String groupId) {
        // The root view must contain both recyclerContentView and txtNoMatchesFound, because the
        // constructor and dataSourceChanged use them without null checks.
        super((RecyclerView) rootView.findViewById(R.id.recyclerContentView), adapter);

        this.groupId = groupId;

        // Item spacing is 4 dp converted to pixels for the screen density, for example 12 px at a
        // density of 3.
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(rootView, 4)));
        txtNoMatchesFound = rootView.findViewById(R.id.txtNoMatchesFound);
    }

    @Override
    protected void onDataChanging(Collection<People> value) {
        super.onDataChanging(value);
    }

    @Override
    protected void onDataChanged(Collection<People> value) {
        super.onDataChanged(value);
        // An empty result hides the list and shows the no-matches text instead.
        dataSourceChanged(!CollectionHelper.isEmpty(value));
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }


    @Override
    protected Observable<Collection<People>> createDataSource() {
        // For the company id a single null group is emitted, which the combiner below treats as
        // "no filter", so every person is listed; any other id is resolved through checkInMyGroup.
        Observable<Group> groupObservable = StringHelper.equals(groupId, GroupHelper.getCompanyId()) ?
                Observable.just(null) :
                new GroupSocialUISource().checkInMyGroup(groupId);

        // combineLatest emits only after both streams have emitted once, then again on every
        // emission from either.
        return Observable.combineLatest(peopleStore.obsTempPeople, groupObservable,
                new Func2<Map<String, People>, Group, Collection<People>>() {
                    @Override
                    public Collection<People> call(Map<String, People> people, Group group) {
                        if (group == null) {
                            return people.values();
                        }

                        // Membership is tested on the map key, so the key must be the id that
                        // memberList holds. A group whose memberList is null yields an empty list,
                        // not every person.
                        Collection<People> peopleForGroup = new ArrayList<>();
                        if (group.memberList != null) {
                            for (Map.Entry<String, People> entry : people.entrySet()) {
                                if (GroupHelper.containInGroup(group.memberList, entry.getKey()))
                                    peopleForGroup.add(entry.getValue());
                            }
                        }

                        return peopleForGroup;
                    }
                });
    }

    /**
     * The two views always have opposite visibility: one VISIBLE, the other GONE.
     */
    public void dataSourceChanged(boolean hasData) {
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        txtNoMatchesFound.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }
}
