/*
 * Shows a searchable list of feelings and reports the one the user picks. Callers launch it with
 * startActivity or start, optionally passing a key in the "Feeling" extra. onCreateContentView
 * reads that key, and when the list data arrives the matching item is shown in a banner above the
 * list. The data comes from the ShareHelper feeling map and is filtered by the search box through
 * the adapter. A pick leaves in three ways: an item click or the home button emits to the static
 * singletonSubscriber set by start, and the back callback sets an activity result.
 */
package drataren.workmates.social.felling.ui;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.Feeling;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class FeelingListActivity extends ProcessActivity {

    private TextView _txtMain, _closeButton;
    private ImageView _imgMain;

    private SearchView _searchView;
    private ListDataView<Feeling> _listDataView;
    private FeelingListAdapter _adapter;
    private LinearLayout _selectedFeelingLayout;
    private String _selectedFeeling;
    public static final String SELECTED_FEELING = "selected_feeling";

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.feeling_list_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.Feeling));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null when the launcher passed no key or an empty one, since the extra is then never put.
        _selectedFeeling = getIntent().getStringExtra("Feeling");

        _selectedFeelingLayout = findViewById(R.id.selected_feeling);
        _txtMain = findViewById(R.id.txtMain);
        _imgMain = findViewById(R.id.imgMain);
        _closeButton = findViewById(R.id.close_button);
        _closeButton.setOnClickListener(_clearBtnListener);

        // Overrides the adapter's own view holder creation so each holder gets a click delegate;
        // holders from the plain adapter have no listener.
        _adapter = new FeelingListAdapter() {

            @Override
            public FeelingListAdapter.FeelingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(FeelingListActivity.this).inflate(R.layout.feeling_list_item, parent, false);
                FeelingListViewHolder holder = new FeelingListViewHolder(view);
                holder.setOnItemClickListener(new Delegate<Feeling>() {
                    @Override
                    public void execute(Object sender, Feeling args) {
                        if(args == null)
                            return;
                        // singletonSubscriber is static, set and cleared only by start(). It may be
                        // null, or the last one subscribed while it stays subscribed.
                        if(singletonSubscriber != null)
                            singletonSubscriber.onNext(args.getFeelingName());
                        // An item click emits the feeling's name, while the home button emits the
                        // raw key from the extra; the activity closes either way, even with no
                        // subscriber.
                        finish();
                    }
                });
                return holder;
            }
        };
        _listDataView = new ListDataView<Feeling>((RecyclerView) findViewById(R.id.recyclerFeelingView), _adapter){
            @Override
            protected Observable<Collection<Feeling>> createDataSource() {

                // getFeelingMap runs as soon as createDataSource is called, because
                // Observable.just takes a ready value; the conversion below runs on each
                // subscription.
                return Observable.just(ShareHelper.INSTANCE.getFeelingMap(getResources()))
                                 .map(map -> {
                                     List<Feeling> list = new ArrayList<>();

                                     for(Map.Entry<String, String> entryMap:map.entrySet()){
                                         // The map key becomes the first constructor argument and
                                         // the value the second; the display text is looked up
                                         // separately by key, and list order follows the map's
                                         // iteration order.
                                         Feeling feeling = new Feeling(entryMap.getKey(), entryMap.getValue());
                                         feeling.setText(FeedHelper.INSTANCE.getFellingText(FeelingListActivity.this, entryMap.getKey()));
                                         list.add(feeling);
                                     }
                                     // The cast widens the List to the declared Collection type,
                                     // since an Observable<List<Feeling>> would not match
                                     // Observable<Collection<Feeling>>.
                                     return (Collection<Feeling>)list;
                                 });
            }

            @Override
            protected void onDataChanged(Collection<Feeling> data )
            {
                // The scan does not break, so if several items' ids equal the key ignoring case,
                // the last one wins; with no key the loop is skipped.
                Feeling selectedFeeling = null;
                if(!StringHelper.isEmpty(_selectedFeeling)) {
                    for (Feeling item : data)
                    {
                        if(StringHelper.equalsIgnoreCase(_selectedFeeling, item.getId()))
                            selectedFeeling = item;
                    }
                }

                // With no match the banner's visibility is left untouched, so it keeps whatever
                // the layout or the close button set.
                if(selectedFeeling != null){
                    _txtMain.setText(selectedFeeling.getText());
                    _selectedFeelingLayout.setVisibility(View.VISIBLE);
                    _imgMain.setImageDrawable(SocialItemUIHelper.getImageDrawable(FeelingListActivity.this, selectedFeeling.getImg()));
                }

                super.onDataChanged(data);
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_feeling_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.mnuSearch);
        _searchView = (SearchView)searchMenuItem.getActionView();
        // Binds the search view to this activity's searchable configuration; the query text itself
        // is handled by _onFilterChangeListener.
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        _searchView.setIconifiedByDefault(true);
        _searchView.setOnQueryTextListener(_onFilterChangeListener);
        _searchView.setQueryHint("Search");
        // Lets the expanded search field use the whole toolbar width instead of a capped width.
        _searchView.setMaxWidth(Integer.MAX_VALUE);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The list view is the only subscription handed to the base activity.
        return new SubscriptionInfo[] { _listDataView };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Emits the preselected key, or null if the close button cleared it, then finishes;
            // with no subscriber it just closes.
            if (singletonSubscriber != null) {
                singletonSubscriber.onNext(_selectedFeeling);
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener _clearBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the key changes what home and back report: both then hand back null.
            _selectedFeeling = null;
            _selectedFeelingLayout.setVisibility(View.GONE);
        }
    };

    private SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener(){
        @Override
        public boolean onQueryTextChange(String s) {
            // Lowercased here because isMatchedFilter lowercases only the feeling name before
            // calling contains; for example "AbC" becomes "abc" and matches a name "xABCy".
            String filterString = s == null ? "" : s.toLowerCase();
            _listDataView.filter(filterString);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) { return true; }
    };

    /**
     * Launches without an observable, so item clicks reach only a subscriber left over from an
     * earlier start call.
     */
    public static void startActivity(Context context, String selectedFeeling) {
        Intent intent = new Intent(context, FeelingListActivity.class);
        if(!StringHelper.isEmpty(selectedFeeling)) {
            intent.putExtra("Feeling", selectedFeeling);
        }
        context.startActivity(intent);
    }

    private static Subscriber<? super String> singletonSubscriber;
    /**
     * The result reaches a caller only once it subscribes, and no more once it unsubscribes. A later
     * subscription replaces the earlier subscriber, and the shown code never calls onCompleted.
     */
    public static Observable<String> start(Context context, String selectedFeeling) {
        Intent intent = new Intent(context, FeelingListActivity.class);
        if(!StringHelper.isEmpty(selectedFeeling)) {
            intent.putExtra("Feeling", selectedFeeling);
        }
        context.startActivity(intent);
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                singletonSubscriber = subscriber;
                // Unsubscribing clears the slot only if it still holds this subscriber, so an
                // older subscriber leaving does not drop a newer one.
                subscriber.add(Subscriptions.create(() -> {
                    if (singletonSubscriber == subscriber) singletonSubscriber = null;
                }));
            }
        });

    }

    @Override
    public void onBackPressedCallback()
    {
        // Unlike the home button, this path does not emit to singletonSubscriber; it returns the
        // current key, possibly null, under SELECTED_FEELING with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(SELECTED_FEELING, _selectedFeeling);
        setResult(RESULT_OK,intent);
        finish();
    }
}
