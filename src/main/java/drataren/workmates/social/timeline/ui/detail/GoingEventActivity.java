/*
 * Shows an event's attendees in two tabs, attending and not attending, under a toolbar with an up
 * button. The post id arrives as the "postId" extra set by startActivity. The subscriber built in
 * setupSubscribers starts SyncGoingListAction with that id and hides the loading indicator when
 * CompanyEventStore's loadCompleted stream emits. Each tab is a GoingListFragment built from a
 * going type string. The indicator bar's selection callback underlines the chosen tab.
 */
package drataren.workmates.social.timeline.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.HorizontalScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.TabViewPager;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.indicator.IndicatorItem;
import drataren.workmates.social.timeline.store.CompanyEventStore;
import drataren.workmates.social.timeline.store.actions.SyncGoingListAction;

import rx.Observable;

public class GoingEventActivity extends ProcessActivity implements IndicatorBar.OnSelectionChangedListener{
    private LoadingIndicator _loadingIndicator;
    private Toolbar _toolBar;
    private String _postId;

    private TabViewPager _viewPager;
    private IndicatorBar _indicatorBar;
    private HorizontalScrollView _scrollView;
    private List<Fragment> _fragments = new ArrayList<>();
    private IndicatorItem _indGoing;
    private IndicatorItem _indNotGoing;

    /**
     * Obtained from StoreFactory when the activity is constructed; the subscriber reads its
     * loadCompleted stream.
     */
    private CompanyEventStore _store = StoreFactory.get(CompanyEventStore.class);

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.event_going_activity);
        _toolBar = findViewById(R.id.toolbar);
        _toolBar.setTitle(getString(R.string.Attendees));
        setSupportActionBar(_toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _loadingIndicator = findViewById(R.id.loadingIndicator);
        _viewPager = findViewById(R.id.viewPager);
        _indicatorBar = findViewById(R.id.indicatorBar);
        _scrollView = findViewById(R.id.scrollView);
        // Null when the extra is missing, and that null is what SyncGoingListAction then receives.
        _postId = getIntent().getStringExtra("postId");

        _indicatorBar.addOnSelectionChanged(this);
        _indGoing = findViewById(R.id.indicatorGoing);
        _indNotGoing = findViewById(R.id.indicatorNotGoing);

        // Order matters: index 0 is Attending and index 1 is NotAttending, which is what
        // onSelectedTab assumes when it picks an indicator.
        _fragments.add(_generateFragment("Attending"));
        _fragments.add(_generateFragment("NotAttending"));

        // Links the pager to the indicator bar by its view id, then hands it the fragment list
        // through the support fragment manager.
        _viewPager.setIndicator(R.id.indicatorBar).setAdapter(getSupportFragmentManager(), _fragments);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, but the item still goes to the superclass, and its
        // return value is what this method returns.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    //region static methods
    public static void startActivity(Context context, String postId) {
        Intent intent = new Intent(context, GoingEventActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is what Android requires when the given context is not an
        // Activity, such as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("postId", postId);
        context.startActivity(intent);
    }
    //endregion

    private Fragment _generateFragment(String goingType) {
        Bundle b = new Bundle();
        b.putString("goingType", goingType);

        return GoingListFragment.buildFragment(goingType);
    }

    @Override
    public void onFocusSelectedTab(int i) {

    }

    @Override
    public void onUnSelectedTab(int i) {

    }


    private void _clearIndicatorBackground() {
        // Resource id 0 removes the background, so after onSelectedTab only the chosen indicator
        // shows the bottom border.
        _indGoing.setBackgroundResource(0);
        _indNotGoing.setBackgroundResource(0);
    }

    @Override
    public void onSelectedTab(int tabIndex) {
        _clearIndicatorBackground();
        // Index 0 underlines the going indicator; any other index, including out-of-range values,
        // underlines the not-going one.
        if (tabIndex == 0)
            _indGoing.setBackgroundResource(R.drawable.border_bottom);
        else
            _indNotGoing.setBackgroundResource(R.drawable.border_bottom);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<Boolean>(){
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncGoingListAction(_postId);
                    }

                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return _store.loadCompleted;
                    }

                    @Override
                    protected void onDataChanging(Boolean data) {
                        // Any emitted value, true or false, hides the indicator; the people lists
                        // come from each fragment's own data source.
                        _loadingIndicator.hideIndicator();
                    }
                }
        };
    }
}
