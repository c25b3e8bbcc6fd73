/*
 * Lets the user pick organizations of one posting type from a searchable list and hands the chosen
 * ids back to the caller. startActivityForResult packs the type and the prior selection into
 * extras. onCreateContentView reads them, seeds the adapter with that selection, and wires a
 * ListDataView whose source is the organization stream narrowed by the login's restriction. Row
 * checkboxes, the select-all label and each data refresh all pass through _updateSelected, which
 * keeps the count label, the select-all text and the Done item in step. Done returns the adapter's
 * current ids, while home and back return the ids the screen was opened with.
 */
package drataren.workmates.social.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.org.action.SyncOrgAction;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;

import rx.Observable;
import rx.functions.Action2;

public class OrganizationActivity extends ProcessActivity
{
    /**
     * Owns the subscription to the organization stream and feeds the adapter; it runs only because
     * setupSubscribers hands it to the base activity.
     */
    private ListDataView<Organization> _dataView;
    private RecyclerView               _recyclerView;
    private OrganizationAdapter        _adapter;

    private TextView _txtSelectAll;
    private TextView _txtCount;
    private View     _listView;
    private View     _emptySearchView;
    /**
     * Holds the last select-all state given to _updateSelected; the select-all click inverts it to
     * choose between selecting and clearing.
     */
    private boolean  _isAll;

    /**
     * Kept from onCreateOptionsMenu so _updateSelected can show or hide the Done item.
     */
    private Menu                _menu;
    private SearchView          _searchView;
    /**
     * True when the collection last passed to onDataChanging held at least one organization;
     * onDataChanged uses it to tell an empty search result from having no organizations at all.
     */
    private boolean             _hasData;
    private PostingType         _type;
    /**
     * The ids given at launch, returned unchanged on home or back so that leaving without Done
     * keeps the earlier selection.
     */
    private ArrayList<String> _selected;

    @Override protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.organization_activity);
        UIHelper.setDefaultToolbarStyle(this, findViewById(R.id.toolbar), "", true);

        // These keys must match the ones written in startActivityForResult; a missing "$selected"
        // extra gives null, and the adapter then starts with nothing selected.
        _type = (PostingType) getIntent().getSerializableExtra("$postingType");
        _selected = getIntent().getStringArrayListExtra("$selected");

        _recyclerView = findViewById(R.id.recyclerView);
        _txtSelectAll = findViewById(R.id.txtSelectAll);
        _txtCount = findViewById(R.id.txtTotal);

        _listView = findViewById(R.id.listView);
        _emptySearchView = findViewById(R.id.emptySearchView);

        // Passing true puts every row in select mode: the checkbox is shown and a tap toggles it
        // instead of opening the detail screen.
        _adapter = new OrganizationAdapter(true, _type, _selected);

        _dataView = new ListDataView<Organization>(_recyclerView, _adapter)
        {
            @Override protected ActionBase onSyncData()
            {
                // Starts the sync itself and returns null, so the data view gets no action object
                // back.
                new SyncOrgAction(true).start();
                return null;
            }

            @Override protected Observable<Collection<Organization>> createDataSource()
            {
                // When no organization stream exists for this posting type, the data view is given
                // no source.
                Observable<ImmutableSet<Organization>> orgObs = SocialUIHelper.obsOrganization(_type);
                if (orgObs == null)
                    return null;
                // Narrows the organization stream by the current login's restriction for this
                // posting type.
                return SocialUIHelper.obsRestriction(_type, AuthenticationStore.instance.restriction, orgObs);

            }

            @Override protected void onDataChanging(Collection<Organization> data)
            {
                super.onDataChanging(data);
                // onDataChanging runs before onDataChanged, so _hasData is current by the time
                // visibility is chosen below.
                _hasData = !CollectionHelper.isEmpty(data);
            }

            @Override protected void onDataChanged(Collection<Organization> data)
            {
                super.onDataChanged(data);

                // Refreshes the labels after each load because isSelectAll compares against the
                // new data size; for example, 3 ids selected with 3 organizations loaded turns the
                // label into Deselect All.
                _updateSelected(_adapter.isSelectAll(), _adapter.selectedIds);
                boolean empty = CollectionHelper.isEmpty(data);

                _listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                // Empty data with _hasData false hides both views, while empty data with _hasData
                // true shows the empty-search view in place of the list.
                _emptySearchView.setVisibility(empty && _hasData ? View.VISIBLE : View.GONE);

            }
        };

        // Each row checkbox change reports the whole selected list and whether it now covers every
        // loaded organization.
        _adapter.setSelectedAction(new Action2<List<String>, Boolean>() {
            @Override public void call(List<String> ids, Boolean selectAll)
            {
                _updateSelected(selectAll, ids);
            }
        });

        _txtSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                // For example, with 2 of 5 selected, _isAll is false, so the click selects all 5
                // and the label then reads Deselect All.
                boolean selectAll = !_isAll;

                if (selectAll)
                    _adapter.selectAll();
                else
                    _adapter.deselectAll();

                // selectAll and deselectAll do not call the selected action, so the labels are
                // refreshed here directly.
                _updateSelected(selectAll, _adapter.selectedIds);
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.people_list_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuSearch = menu.findItem(R.id.mnuSearch);

        _searchView = (SearchView) menuSearch.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setQueryHint(getResources().getString(R.string.search_hint));
        _searchView.setIconifiedByDefault(true);
        _searchView.setOnQueryTextListener(_onFilterChangeListener);
        // Stored so that _updateSelected can reach the Done item later.
        _menu = menu;
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Home returns the launch selection with RESULT_OK, just like back.
            setActivityResult(_selected);
            finish();
            return true;
        }
        else if (id == R.id.mnuDone)
        {
            // Returns the adapter's live list, which includes every check made on this screen.
            setActivityResult(_adapter.selectedIds);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressedCallback()
    {
        setActivityResult(_selected);
        finish();
    }

    /**
     * Lowercases the text because the adapter matches it against lowercased titles; null becomes
     * "", and an empty filter lets every row through.
     */
    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {

        @Override public boolean onQueryTextSubmit(String query)
        {
            // Returning true tells SearchView the submit is handled, so it runs no default search
            // action.
            return true;
        }

        @Override public boolean onQueryTextChange(String text)
        {
            if (text == null)
                text = "";

            _dataView.filter(text.toLowerCase());

            return false;
        }
    };

    @Override protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[] {
            _dataView
        };
    }

    /**
     * Sets _isAll, the count text, the Done visibility and the select-all label from one selection
     * state.
     */
    private void _updateSelected(Boolean isAll, List<String> ids)
    {
        _isAll = isAll;

        // For example, four ids formats the number_Selected string with 4.
        _txtCount.setText(String.format(getString(R.string.number_Selected), ids.size()));

        // Done is visible only when at least one id is selected.
        _menu.findItem(R.id.mnuDone).setVisible(ids.size() > 0);

        _txtSelectAll.setText(getString(isAll ? R.string.Deselect_All : R.string.select_all));
    }

    private void setActivityResult(ArrayList<String> ids)
    {
        Intent intent = new Intent();

        // The result keys have no "$" prefix, unlike the launch extras, so callers must read
        // "postingType" and "selectedIds".
        intent.putExtra("postingType", _type);
        intent.putStringArrayListExtra("selectedIds", ids);
        setResult(RESULT_OK, intent);
    }

    /**
     * Static launcher; the caller receives the result in onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity context, PostingType type, ArrayList<String> selected, int requestCode)
    {
        Intent t = new Intent(context, OrganizationActivity.class);
        t.putStringArrayListExtra("$selected", selected);
        t.putExtra("$postingType", type);
        context.startActivityForResult(t, requestCode);
    }

}
