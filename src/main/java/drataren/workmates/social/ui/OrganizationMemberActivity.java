/*
 * Shows the people who belong to one organization, which is a location, division or department
 * depending on the posting type, with search. startActivity packs the type, org id and title, and
 * onCreateContentView reads them back and titles the toolbar. The adapter's filter admits only
 * people whose field for that type equals the org id and who also pass the people text filter. The
 * data view subscribes to the full PeopleUISource stream, syncs through
 * SyncOrganizationMemberAction, and switches between the list, a no-people label and an
 * empty-search view. Membership is decided in _isMember, used both by the filter and by hasMember.
 */
package drataren.workmates.social.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.actions.SyncOrganizationMemberAction;
import drataren.workmates.social.models.PostingType;

import rx.Observable;

public class OrganizationMemberActivity extends ProcessActivity
{
    private ListDataView<PeopleUIModel> _dataView;

    /**
     * Passed to each row holder when it is created.
     */
    private String _loginUserId;
    private String _title;
    private String _orgId;
    private PostingType _type;

    private RecyclerView _recyclerView;
    private TextView _txtNoPeople;
    private boolean _hasData;
    private View _emptySearchView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.organization_member_activity);
        _title = getIntent().getStringExtra("$title");
        _orgId = getIntent().getStringExtra("$orgId");
        _type = (PostingType)getIntent().getSerializableExtra("$postingType");
        UIHelper.setDefaultToolbarStyle(this, findViewById(R.id.toolbar), _title, true);

        _loginUserId = AuthenticationStore.getUserId();

        _txtNoPeople = findViewById(R.id.txtNoPeople);

        _recyclerView = findViewById(R.id.recyclerView);
        _emptySearchView = findViewById(R.id.emptySearchView);

        PeopleListAdapter adapter = new PeopleListAdapter(null, false)
        {
            @Override
            protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
            {
                // Uses the shared group_recycler_item layout instead of a people-specific one.
                return new PeopleListViewHolder(LayoutInflater.from(parent.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false), _loginUserId);
            }

            @Override
            protected boolean isMatchedFilter(PeopleUIModel obj, String filterText)
            {
                // The stream carries all people, so this membership check is what limits the rows
                // to this organization, whatever the search text is.
                return _isMember(obj) && PeopleHelper.filterPeople(obj, filterText);
            }
        };

        // A paging view whose next and previous actions are null, so no page loads are issued.
        _dataView = new PagingDataView<PeopleUIModel>(_recyclerView, adapter)
        {
            // One source per data view instance; createDataSource subscribes to its people stream.
            PeopleUISource peopleUISource = new PeopleUISource();

            @Override
            protected ActionBase onSyncData()
            {
                // Returns the sync action for the data view to run, scoped to this type and org
                // id.
                return new SyncOrganizationMemberAction(_type, _orgId);
            }

            @Override
            protected rx.Observable<Collection<PeopleUIModel>> createDataSource()
            {
                return peopleUISource.peoples();
            }

            @Override
            protected void onDataChanging(Collection<PeopleUIModel> data)
            {
                super.onDataChanging(data);
                // Counts members only, because the stream also holds people from other
                // organizations.
                _hasData = hasMember(data);
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> data)
            {
                super.onDataChanged(data);

                boolean empty = CollectionHelper.isEmpty(data);

                _recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                // The no-people label shows only when the data is empty and no member exists at
                // all.
                _txtNoPeople.setVisibility(!empty || _hasData ? View.GONE : View.VISIBLE);
                // Empty data with members present means the search matched nobody, so the
                // empty-search view is shown instead.
                _emptySearchView.setVisibility(empty && _hasData ? View.VISIBLE : View.GONE);
            }

            @Override
            protected ActionBase onNextAction()
            {
                return null;
            }

            @Override
            protected ActionBase onPreviousAction()
            {
                return null;
            }
        };
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Reuses task_list_menu; only its search item is wired here.
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView)menu.findItem(R.id.mnuSearch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(_onFilterChangeListener);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // Closes without setting a result, since this screen is started without a request
            // code.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false for null data and stops at the first member found.
     */
    private boolean hasMember(Collection<PeopleUIModel> data)
    {
        if (data == null)
            return false;
        for (PeopleUIModel obj : data)
        {
            if (_isMember(obj))
                return true;
        }
        return false;
    }

    private boolean _isMember(PeopleUIModel obj)
    {
        // Despite its name, holds whichever id field matches the posting type; for any other type
        // it stays null.
        String locationId = null;
        if (_type == PostingType.LOCATION)
            locationId = obj.people.locationId;
        else if (_type == PostingType.DIVISION)
            locationId = obj.people.divisionId;
        else if (_type == PostingType.DEPARTMENT)
            locationId = obj.people.departmentId;

        return StringHelper.equals(_orgId, locationId);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * Lowercases the text and treats null as "" before it reaches the adapter's filter.
     */
    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener()
    {

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String text)
        {
            if (text == null)
                text = "";

            _dataView.filter(text.toLowerCase());

            return false;
        }
    };

    /**
     * Static launcher; the extra keys must match those read in onCreateContentView.
     */
    public static void startActivity(Context context, PostingType type, String orgId, String title)
    {
        Intent intent = new Intent(context, OrganizationMemberActivity.class);
        intent.putExtra("$postingType", type);
        intent.putExtra("$orgId", orgId);
        intent.putExtra("$title", title);
        context.startActivity(intent);
    }
}
