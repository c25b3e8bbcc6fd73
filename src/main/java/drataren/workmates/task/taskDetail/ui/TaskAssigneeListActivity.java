/*
 * Shows a searchable list of the people whose ids were passed in the launching intent.
 * startActivity stores the id array as an extra, and onCreateContentView reads it back before
 * building a ListDataView. That view's data source turns each people map emitted by the temp
 * people store into the matching people, in id order. The ListDataView is handed to the base
 * activity through setupSubscribers, and onDataChanged switches between the list and a no-matches
 * message. The menu's search view sends lowercased query text to the list filter, hides the Done
 * item, and Up closes the screen.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.ui.GroupMemberListAdapter;
import drataren.workmates.group.ui.GroupMemberViewHolder;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func1;

public class TaskAssigneeListActivity extends ProcessActivity
{
    /**
     * Intent extra key shared by startActivity, which writes it, and onCreateContentView, which
     * reads it; changing only one side leaves _assigneeIds null and the list always empty.
     */
    private static final String ENCRYPTED_ID_LST = "$ids";
    private ListDataView<People> _listDataView;
    private SearchView _searchView;
    private View _txtNoMatchesFound;
    /**
     * Stays null when the intent lacks the extra; the data source treats that as no assignees.
     */
    private String[] _assigneeIds;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        setContentView(R.layout.task_assignee_list_activity);
        // Assigned before _listDataView is created, so the data source closure sees the ids
        // whenever the store emits.
        _assigneeIds = getIntent().getStringArrayExtra(ENCRYPTED_ID_LST);
        UIHelper.setStatusBarColor(this, R.color.gray350);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView listView = findViewById(R.id.recyclerView);
        // The anonymous subclass makes every row inflate the common general recycler item layout
        // into a GroupMemberViewHolder.
        GroupMemberListAdapter adapter = new GroupMemberListAdapter(null, false)
        {
            @Override
            protected GroupMemberViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
            {
                return new GroupMemberViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(drataren.android.common.R.layout.general_recycler_item, parent, false));
            }
        };

        _txtNoMatchesFound = findViewById(R.id.txtNoMatchesFound);

        _listDataView = new ListDataView<People>(listView, adapter)
        {
            // Looked up once per list view from StoreFactory; its obsTempPeople stream drives
            // every refresh of the list.
            private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);

            @Override
            protected Observable<Collection<People>> createDataSource()
            {
                // Each people map emitted by the store is replaced by a fresh collection built
                // from _assigneeIds.
                return _peopleStore.obsTempPeople.map(new Func1<Map<String, People>, Collection<People>>()
                {
                    @Override
                    public Collection<People> call(Map<String, People> people)
                    {
                        Collection<People> source = new ArrayList<>();

                        // Ids with no match are skipped, and order follows the id array: ids
                        // ["a","b"] with only "b" in the map give a one-element list; a repeated
                        // id that is found is added again.
                        if (_assigneeIds != null)
                        {
                            for (String assignee : _assigneeIds)
                            {
                                People people_ = PeopleHelper.getPeople(people, assignee);

                                if (people_ != null)
                                    source.add(people_);
                            }//end for
                        }

                        return source;
                    }
                });

            }

            @Override
            protected ActionBase onSyncData()
            {
                // Returns null, so no sync action is run and the list reflects only what the store
                // emits.
                return null;
            }

            @Override
            protected void onDataChanged(Collection<People> data)
            {
                // Both null and empty data count as empty: the list is hidden and the no-matches
                // text is shown instead.
                boolean isNullData = CollectionHelper.isEmpty(data);
                recyclerView.setVisibility(isNullData == false ? View.VISIBLE : View.GONE);
                _txtNoMatchesFound.setVisibility(isNullData == false ? View.GONE : View.VISIBLE);
            }
        };

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.people_list_menu, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        {
            MenuItem item = menu.findItem(R.id.mnuSearch);
            item.setIcon(R.drawable.blue_search);

            // Assumes current activity is the searchable activity
            _searchView = (SearchView) item.getActionView();
            // Binds the search view to this activity's own searchable configuration.
            _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            _searchView.setQueryHint(getResources().getString(R.string.search_hint));
            _searchView.setIconifiedByDefault(true);

            // The close button clears the query and drops focus; the empty query is reported as a
            // text change, so onQueryTextChange resets the filter.
            ImageView closeButton = _searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // clear text
                    _searchView.setQuery("", true);
                    // clear focus
                    _searchView.clearFocus();
                }
            });

            _searchView.setOnQueryTextListener(_onFilterChangeListener);
        }

        {
            // The shared menu may carry a Done item that has no use on this screen, so it is
            // hidden; the null check covers menus without it.
            MenuItem item = menu.findItem(R.id.mnuDone);

            if (null != item)
                item.setVisible(false);

        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Up navigation just closes the screen and returns true to mark the item handled.
            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // The list view is the only subscriber, so the store stream is subscribed through the base
        // activity's lifecycle.
        return new SubscriptionInfo[]
                {
                        _listDataView,
                };
    }


    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Returning true marks submit as handled; filtering already happens as the text
            // changes.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // A null query becomes "" and text is lowercased before filtering, e.g. "Ann" becomes
            // "ann"; returning false leaves the default handling in place.
            String queryText = (null == newText ? "" : newText.toLowerCase());
            _listDataView.filter(queryText);
            return false;
        }
    };


    /**
     * Callers pass the ids to show; a null array opens the screen with an empty list.
     */
    public static void startActivity(Context context, String[] encryptedIdLst)
    {
        Intent intent = new Intent(context, TaskAssigneeListActivity.class);
        intent.putExtra(ENCRYPTED_ID_LST, encryptedIdLst);
        context.startActivity(intent);
    }
}
