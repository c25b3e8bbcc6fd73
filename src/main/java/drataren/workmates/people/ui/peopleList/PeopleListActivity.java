/*
 * Shows a searchable list limited to the employee ids and title supplied by the caller.
 * startActivity and getIntent put both into extras. _createView reads them, builds an adapter
 * whose filter rule depends on the signed-in user's security role, and passes the ids and the
 * adapter to PeopleListView, which setupSubscribers returns. Each search text change is lowercased
 * and sent to that list view's filter.
 */
package drataren.workmates.people.ui.peopleList;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class PeopleListActivity extends ProcessActivity {

    private static final String TITLE = "title";
    private static final String EMPLOYEE_LIST = "employeeList";
    private PeopleListView _listDataView;
    private String _loginUserId;
    private Toolbar _toolbar;
    private SearchView _searchView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        // The base setup runs before this screen sets its own layout.
        super.onCreateContentView(savedInstanceState);
        _createView(savedInstanceState);
    }

    private void _createView(Bundle savedInstanceState) {
        setContentView(R.layout.people_list);

        // The role is read once and captured by the adapter below, so filtering keeps this value
        // for the life of the screen.
        SecurityRoleType role = AuthenticationStore.getSecurityRole();
        _toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);

        //noinspection ConstantConditions
        getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LoadingIndicator loadingIndicator = findViewById(R.id.loadingIndicator);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        PeopleListAdapter adapter = new PeopleListAdapter() {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                // Rows use the shared group item layout, inflated without attaching to the parent,
                // as RecyclerView requires.
                return new PeopleListViewHolder(LayoutInflater.from(PeopleListActivity.this).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false), _loginUserId);
            }

            @Override
            protected boolean isMatchedFilter(PeopleUIModel model, String constraint) {
                // Non-HR-admin roles use the adapter's default PeopleHelper match; for HR admins,
                // people whose isActive flag is false are also excluded.
                if (role != SecurityRoleType.HrAdmin) {
                    return super.isMatchedFilter(model, constraint);
                }
                else {
                    return model.people.isActive && PeopleHelper.filterPeople(model, constraint);
                }
            }
        };

        // A missing id list gives an empty id set, so no one is shown.
        _listDataView = new PeopleListView(getIntent().getStringArrayListExtra(EMPLOYEE_LIST), loadingIndicator, mRecyclerView, adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.people_network_list_menu, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        MenuItem mnuSearch = menu.findItem(R.id.mnuSearch);
        _searchView = (SearchView) mnuSearch.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_hint));
        _searchView.setIconifiedByDefault(true);

        // Set an OnQueryTextListener to handle text change in the search text field
        _searchView.setOnQueryTextListener(_onFilterChangeListener);
        return true;
    }

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
            // Null text becomes "" and matching works on lowercase text; returning false keeps the
            // SearchView's default handling.
            _listDataView.filter(newText == null ? "" : newText.toLowerCase());
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            // Submit is swallowed, since the list is already filtered as the user types.
            return true;
        }
    };

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[] { _listDataView };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply closes the screen; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(Context context, ArrayList<String> peopleList, String title) {
        context.startActivity(getIntent(context, peopleList, title));
    }

    /**
     * TITLE and EMPLOYEE_LIST are the same keys read in _createView, so the title and the id list
     * must be passed through here.
     */
    public static Intent getIntent(Context context, ArrayList<String> peopleList, String title) {
        Intent intent = new Intent(context, PeopleListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putStringArrayListExtra(EMPLOYEE_LIST, peopleList);
        return intent;
    }
}
