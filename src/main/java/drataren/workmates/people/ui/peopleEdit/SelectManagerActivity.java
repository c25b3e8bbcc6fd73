/*
 * Lets the user pick a manager from a filterable list and hands the choice back to the starting
 * activity as a result. buildIntent puts the preselected manager and the employee id into extras.
 * onCreateContentView reads them, builds an adapter whose item callback ends the screen, and
 * passes that adapter to PeopleManagerListView, which is also what setupSubscribers returns.
 * Search text is lowercased and forwarded to the list view's filter. Picking an item, the Up
 * button and back all go through _back, which returns RESULT_OK with the adapter's current
 * selection under the "manager" extra.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class SelectManagerActivity extends ProcessActivity {

    private PeopleManagerListAdapter _adapter;
    private PeopleManagerListView _listDataView;
    private String _employeeId;
    private String _preselectedManager;
    private SearchView _searchView;


    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        // This value is overwritten a few lines below by the "selectedEmployeeId" extra, so the
        // list view gets the caller's id, or null when that extra is absent.
        _employeeId = AuthenticationStore.getUserId();
        setContentView(R.layout.select_manager_activity);
        _preselectedManager = getIntent().getStringExtra("preselectedManager");
        _employeeId = getIntent().getStringExtra("selectedEmployeeId");
        // The callback ignores its manager argument; _back reads the selection from the adapter
        // instead.
        _adapter = new PeopleManagerListAdapter(_preselectedManager, manager -> _back()) {
            @Override
            protected boolean isMatchedFilter(People people, String constraint) {
                return PeopleHelper.filterPeople(people, constraint);
            }
        };

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.select_manager);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Built after the adapter and the employee id are ready, because it needs both;
        // setupSubscribers returns this same object.
        _listDataView = new PeopleManagerListView(findViewById(R.id.managerContentView), _adapter, _employeeId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.manager_list_menu, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        MenuItem mnuSearch = menu.findItem(R.id.mnuSearch);
        _searchView = (SearchView) mnuSearch.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.manager_search_box_hint));
        _searchView.setIconifiedByDefault(true);

        // Clear the query when the close button is tapped
        View btnClose = _searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty query submitted with true fires onQueryTextChange with "", which clears
                // the list filter before focus leaves the box.
                _searchView.setQuery("", true);
                _searchView.clearFocus();
            }
        });

        _searchView.setOnQueryTextListener(_onFilterChangeListener);
        MenuItem doneItem = menu.findItem(R.id.mnuDone);
        // The menu resource may not contain a done item, hence the null check before hiding it.
        if (doneItem != null)
            doneItem.setVisible(false);
        return true;
    }

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
            // A null text becomes "", so the filter always receives a non-null lowercase string;
            // returning false leaves the SearchView's default handling in place.
            _listDataView.filter(newText == null ? "" : newText.toLowerCase());
            return false;
        }
        public boolean onQueryTextSubmit(String query) {
            // Submitting is swallowed, because filtering already happens on every text change.
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                _back();
                break;
        }
        // Reports every item as handled, including ones this switch does not match.
        return true;
    }

    @Override
    public void onBackPressedCallback() {
        _back();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[] { _listDataView };
    }

    /**
     * The extra keys must match the ones read in onCreateContentView.
     */
    public static Intent buildIntent(Context context, String preselectedManager, String selectedEmployeeId) {
        Intent intent = new Intent(context, SelectManagerActivity.class);
        intent.putExtra("preselectedManager", preselectedManager);
        intent.putExtra("selectedEmployeeId", selectedEmployeeId);

        return intent;
    }

    private void _back() {
        // The intent only carries the result extra; setResult hands it back to the activity that
        // started this one.
        Intent intent = new Intent(SelectManagerActivity.this, SelectManagerActivity.class);
        intent.putExtra("manager", _adapter.getSelectedManager());
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish so the slide applies to this closing transition.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
