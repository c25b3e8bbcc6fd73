/*
 * Lets the user pick people to add to a group and returns their ids to the calling activity.
 * buildIntent passes the group id and any preselected ids. onCreateContentView reads them, builds
 * a sorted, filterable adapter and hands both to GroupAddMembersListView, which is also the
 * activity's subscription. The options menu adds a search view that feeds lowercase filter text to
 * the list view, and a Done item that is enabled only while something is selected; Done returns
 * the selected ids under the same selectedMembers key.
 */
package drataren.workmates.group.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action3;

public class AddMembersActivity extends ProcessActivity
{
    private GeneralRecyclerAdapter _adapter;
    private String _groupId;
    private ArrayList<String> _selectedMembers;
    private SearchView _searchView;
    private GroupAddMembersListView _listDataView;
    private MenuItem _btnDone;
    private MenuItem _searchMenuItem;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.add_group_members_activity);
        // These extra keys must match buildIntent; selectedMembers may be null, and a null groupId
        // makes the Done handler skip its offline check.
        _groupId = getIntent().getStringExtra("groupId");
        _selectedMembers = getIntent().getStringArrayListExtra("selectedMembers");

        UIHelper.setStatusBarColor(this, R.color.colorPrimaryDark);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rows are ordered by full name ascending, and the filter keeps only active users who also
        // match the key, so inactive people never pass a filter.
        _adapter = new GeneralRecyclerAdapter<People, AddMemberViewHolder>(_onSelectionChange, true)
        {
            @Override
            public AddMemberViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false);
                return new AddMemberViewHolder(view);
            }

            @Override
            protected int onSort(People people1, People people2)
            {
                return PeopleHelper.sortByFullNameASC(people1, people2);
            }

            @Override
            protected boolean isMatchedFilter(People dataModel, String key)
            {
                return dataModel.isActiveUser() && PeopleHelper.filterPeople(dataModel, key);
            }
        };

        // The list view receives the preselected ids and _handleSearchIcon, which shows or hides
        // the search menu item.
        _listDataView = new GroupAddMembersListView(findViewById(R.id.addMemberContentView),
                _adapter, _groupId, _selectedMembers, _handleSearchIcon);
    }

    //region ============= OPTION MENU =============
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.people_list_menu, menu);

        _searchMenuItem = menu.findItem(R.id.mnuSearch);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        _searchView = (SearchView) menu.findItem(R.id.mnuSearch).getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_member_hint));
        _searchView.setIconifiedByDefault(true);

        //Catch the close icon to reset filter all data
        View closeIcon = _searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        // setQuery with submit true also fires onQueryTextChange with an empty string, which
        // resets the filter to all rows.
        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _searchView.setQuery("", true);
                _searchView.clearFocus();
            }
        });

        _searchView.setOnQueryTextListener(_onFilterChangeListener);

        _btnDone = menu.findItem(R.id.mnuDone);
        // Done starts enabled only when preselected ids were passed in; the icon alpha of 255 or
        // 130 mirrors that state, and _onSelectionChange keeps both in step afterwards.
        _btnDone.setEnabled(_selectedMembers != null && _selectedMembers.size() != 0);
        _btnDone.getIcon().setAlpha(_selectedMembers != null && _selectedMembers.size() != 0 ? 255 : 130);
        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[]{_listDataView};
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            finish();
            return true;
        }

        if(id == R.id.mnuDone)
        {
            // When offline, Done is blocked only for an existing group; without a group id the
            // selection is returned even offline.
            if(NetworkMessageHelper.isOffline() && _groupId != null)
            {
                NetworkMessageHelper.showOfflineMessage();
            }
            else
            {
                ArrayList<String> list = new ArrayList<String>();

                // Each selected item is cast to People, and only its id goes into the result.
                Iterator iterator = _adapter.selectedItems.iterator();
                while(iterator.hasNext())
                {
                    list.add(((People) iterator.next()).getId());
                }

                Intent result = new Intent(this, AddMembersActivity.class);
                result.putStringArrayListExtra("selectedMembers", list);
                setResult(RESULT_OK, result);
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region EVENTS
    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Submitting does nothing more, because the filter already updates on every text
            // change.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Null text becomes an empty filter and other text is lowercased, so typing "Ann"
            // filters with "ann".
            _listDataView.filter(newText == null ? "" : newText.toLowerCase());
            return false;
        }
    };

    private Action3<Object, People, HashSet<People>> _onSelectionChange = new Action3<Object, People, HashSet<People>>()
    {
        @Override
        public void call(Object o, People o2, HashSet<People> peoples)
        {
            // Reads the adapter's current selection count rather than the callback arguments:
            // above zero enables Done at alpha 255, zero disables it at 130.
            _btnDone.getIcon().setAlpha(_adapter.selectedItems.size() > 0 ? 255 : 130);
            _btnDone.setEnabled(_adapter.selectedItems.size() > 0);
        }
    };

    private Delegate<Boolean> _handleSearchIcon = new Delegate<Boolean>()
    {
        @Override
        public void execute(Object sender, Boolean visible)
        {
            _searchMenuItem.setVisible(visible);
        }
    };
    //endregion

    //region ROUTING HELPER
    public static Intent buildIntent(Context context, String groupId, ArrayList<String> selectedMembers)
    {
        // Both keys are read back in onCreateContentView, and selectedMembers is also the key of
        // the returned result.
        Intent intent = new Intent(context, AddMembersActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putStringArrayListExtra("selectedMembers", selectedMembers);
        return intent;
    }
    //endregion
}
