/*
 * Lists people who can be added to a group. With no group id it shows each active person from the
 * temp people store except the current user. With a group id it combines group details with the
 * people map and also drops existing members, counting emissions in _syncCount and storing the
 * candidate count in _availableMembers. onDataChanging selects people whose ids were passed in,
 * and onDataChanged then sets the loading indicator, search icon, list and empty-state texts.
 */
package drataren.workmates.group.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.group.store.SyncGroupDetailsAction;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class GroupAddMembersListView extends ListDataView<People> {

    private String _groupId;
    private View _txtNoMatches;
    private TextView _txtNoMembers;
    private LoadingIndicator _indLoading;
    /**
     * Copied into a list this view owns, so ids can be removed once matched and each pre-selected
     * id selects a person at most once.
     */
    private List<String> _preSelectedIds;

    private Delegate<Boolean> _handleSearchIcon;

    private GroupStore _groupStore = StoreFactory.get(GroupStore.class);
    private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);

    //sync details & update members
    private int _syncCount = 0;
    /**
     * Size of the last candidate list from the group path, used to tell "no matches" from "no more
     * members"; the no-group path never changes it from 0.
     */
    private int _availableMembers = 0;

    public GroupAddMembersListView(View rootView, GeneralRecyclerAdapter listAdapter, String groupId, List<String> preSelectedIds, Delegate<Boolean> handleSearchIcon) {
        super((RecyclerView) rootView.findViewById(R.id.recyclerContentView), listAdapter);

        _preSelectedIds = new ArrayList<>();
        _groupId = groupId;
        _availableMembers = 0;
        _handleSearchIcon = handleSearchIcon;
        _indLoading = rootView.findViewById(R.id.indLoading);
        _txtNoMatches = rootView.findViewById(R.id.txtNoMatchesFound);
        _txtNoMembers = rootView.findViewById(R.id.txtNoMoreMembers);

        if (preSelectedIds != null) _preSelectedIds.addAll(preSelectedIds);
    }

    @Override
    protected Observable<Collection<People>> createDataSource() {
        if (_groupId == null) {
            // Without a group there are no members to exclude, so the people map is mapped
            // directly.
            return _peopleStore.obsTempPeople.map(new Func1<Map<String, People>, Collection<People>>() {
                @Override
                public Collection<People> call(Map<String, People> items) {
                    List<People> newItems = new ArrayList<>();
                    for (People people : items.values()) {
                        if (people.isActiveUser() && !people.getId().equals(AuthenticationStore.getUserId())) {
                            newItems.add(people);
                        }
                    }
                    return newItems;
                }
            });
        }
        return Observable.combineLatest(_groupStore.obsGroupDetails, _peopleStore.obsTempPeople, new Func2<Group, Map<String, People>, Collection<People>>() {
            @Override
            public Collection<People> call(Group detailsModel, Map<String, People> items) {
                List<People> newItems = new ArrayList<>();

                // Null group details yield an empty list, and the emission is still counted below.
                if (detailsModel != null) {
                    for (People people : items.values()) {
                        if (people.isActiveUser() && !GroupHelper.containInGroup(detailsModel.memberList, people.getId())
                                && !people.getId().equals(AuthenticationStore.getUserId())) {
                            newItems.add(people);
                        }
                    }
                }

                // dataSourceChanged waits for more than one emission, so the first combined result
                // leaves the loading indicator showing.
                _syncCount += 1;
                _availableMembers = newItems.size();

                return newItems;
            }
        });
    }

    @Override
    protected void onDataChanging(Collection<People> newItems) {
        // The indicator is shown on every change and hidden again only when dataSourceChanged's
        // condition holds.
        _indLoading.showIndicator();

        // Matched people are added to the adapter's selectedItems and their ids removed, so a
        // later emission cannot add them again; selection is set before the items go to the
        // superclass.
        if (!CollectionHelper.isEmpty(_preSelectedIds) && !CollectionHelper.isEmpty(newItems)) {
            for (People people : newItems) {
                if (_preSelectedIds.contains(people.getId())) {
                    ((GeneralRecyclerAdapter) adapter).selectedItems.add(people);
                    _preSelectedIds.remove(people.getId());
                }
            }
        }

        super.onDataChanging(newItems);
    }

    @Override
    protected void onDataChanged(Collection<People> newItems) {
        super.onDataChanged(newItems);

        dataSourceChanged(!CollectionHelper.isEmpty(newItems));
    }

    @Override
    protected ActionBase onSyncData() {
        // Group details are synced only when a group id exists.
        return _groupId == null ? null : new SyncGroupDetailsAction(_groupId);
    }

    private void dataSourceChanged(boolean hasItem) {
        // Example: with 5 candidates and a search that matches none, "no matches" shows and "no
        // more members" hides; with 0 candidates and an empty list, "no more members" shows
        // instead.
        if (_syncCount > 1 || _groupId == null) {
            _indLoading.hideIndicator();

            //update search toolbar logic
            _handleSearchIcon.execute(null, hasItem);

            recyclerView.setVisibility(hasItem ? View.VISIBLE : View.GONE);

            _txtNoMatches.setVisibility(_availableMembers == 0 || hasItem ? View.GONE : View.VISIBLE);
            _txtNoMembers.setVisibility(_availableMembers == 0 && !hasItem ? View.VISIBLE : View.GONE);
        }
    }


}
