/*
 * Shows who reacted to one post as a tab strip plus a pager, with an "all" tab followed by one tab
 * per reaction type, each backed by a ReactionListFragment. The post id arrives as the "postId"
 * intent extra written by startActivity and is passed on to every fragment. setupSubscribers
 * supplies a DataView that builds a SyncReactionAction for the post and feeds the store's
 * reactions stream into _bindData, which creates the tabs and pages once, on the first non-empty
 * emission. Selecting a tab restyles the items and scrolls the HorizontalScrollView to keep that
 * tab visible, and _currentPosition remembers the choice so later emissions can reselect it.
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.TabViewPager;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.indicator.IndicatorItem;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.models.Reaction;
import drataren.workmates.social.timeline.store.ReactionStore;
import drataren.workmates.social.timeline.store.actions.SyncReactionAction;

import rx.Observable;

public class ReactionDetailsActivity extends ProcessActivity {
    private LoadingIndicator _loadingIndicator;
    private TabViewPager _viewPager;
    private IndicatorBar _indicatorBar;
    private HorizontalScrollView _scrollView;
    /**
     * -1 means no tab has been selected yet; _bindData only reselects values from 0 up to the tab
     * count minus one.
     */
    private int _currentPosition = -1;

    private String _postId;

    /**
     * Reactions keyed by type in first-seen order; built only on the first non-empty sync.
     */
    private Map<String, List<Reaction>> reactionGroups;
    private boolean _isFirstSync = true;
    /**
     * Kept parallel to _indicatorItems: the fragment at index i is the page for the tab at index
     * i, with index 0 being the "all" tab.
     */
    private List<Fragment> _fragments = new ArrayList<>();
    private List<IndicatorItem> _indicatorItems = new ArrayList<>();

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.reaction_details_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.Reactions));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _loadingIndicator = findViewById(R.id.loadingIndicator);
        _viewPager = findViewById(R.id.viewPager);
        _indicatorBar = findViewById(R.id.indicatorBar);
        _indicatorBar.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener() {
            @Override
            public void onSelectedTab(int tabIndex) {
                for (IndicatorItem indicator : _indicatorItems)
                    indicator.setSelected(false);
                // The cast holds because _generateIndicatorItem is the only place that adds items
                // to this list.
                ReactionDetailsIndicatorItem indicator = (ReactionDetailsIndicatorItem) _indicatorItems.get(tabIndex);
                indicator.setSelected(true);

                // Scroll so that the selected tab stays visible
                View container = indicator.getContainer();
                // Before layout the width is 0, and this guard keeps the integer division below
                // from throwing.
                if (container.getWidth() > 0) {
                    // Example: a 400px scroll view with 100px tabs gives fillUpItems 4, and at
                    // scrollX 0 a midpoint scrollRight of 200 (the division is integer before
                    // widening to double).
                    int fillUpItems = _scrollView.getWidth() / container.getWidth();
                    double scrollRight = (_scrollView.getScrollX() * 2 + _scrollView.getWidth()) / 2;
                    // Tab starting inside the visible window: a left edge past the midpoint, e.g.
                    // 300, nudges one tab width right; one left of the midpoint minus half a tab,
                    // e.g. 100 < 150, nudges one width left; anything between stays put.
                    if (container.getLeft() >= _scrollView.getScrollX() && container.getLeft() <= _scrollView.getScrollX() + _scrollView.getWidth()) {
                        if (container.getLeft() > scrollRight) {
                            _scrollView.smoothScrollBy(container.getWidth(), 0);
                        } else if (container.getLeft() < scrollRight - container.getWidth() / 2) {
                            _scrollView.smoothScrollBy(-container.getWidth(), 0);
                        }
                    } else {
                        // Tab starting outside the window: jump so that it sits fillUpItems/2
                        // slots from the left edge, e.g. left 800 scrolls to 800 - 2*100 = 600.
                        _scrollView.smoothScrollTo(container.getLeft() - (fillUpItems / 2) * container.getWidth(), 0);
                    }
                }

                _currentPosition = tabIndex;
            }

            @Override
            public void onUnSelectedTab(int tabIndex) {

            }

            @Override
            public void onFocusSelectedTab(int tabIndex) {

            }
        });
        _scrollView = findViewById(R.id.scrollView);
        // The key must match the extra written in startActivity; without it _postId is null and
        // flows into the sync action and into every fragment's arguments.
        _postId = getIntent().getStringExtra("postId");
        new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.viewReaction()).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow closes the screen; super still runs so the framework also sees
            // the item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{new DataView<ImmutableSet<Reaction>>() {
            private ReactionStore _reactionStore = StoreFactory.get(ReactionStore.class);

            @Override
            protected ActionBase onSyncData() {
                return new SyncReactionAction(_postId);
            }

            @Override
            protected Observable<ImmutableSet<Reaction>> createDataSource() {
                // Passes true, while ReactionListFragment reads the same store with false.
                return _reactionStore.reactions(true);
            }

            @Override
            protected void onDataChanging(ImmutableSet<Reaction> data) {
                _bindData(data);
            }
        }};
    }

    private void _bindData(ImmutableSet<Reaction> reactions) {
        // Tabs are built once, so later emissions skip this block and tab counts keep the first
        // sync's values. An empty first emission leaves _isFirstSync true, so the first non-empty
        // one builds the tabs instead.
        if (_isFirstSync && !CollectionHelper.isEmpty(reactions)) {
            reactionGroups = _groupReactionsByType(reactions);

            // Example: reactions like, love, like produce tabs all (3), like (2), love (1), in
            // that order because the grouping map is a LinkedHashMap.
            _indicatorItems.add(_generateIndicatorItem(ReactionDetailsIndicatorItem.REACTION_TYPE_ALL, reactions.size()));
            _fragments.add(_generateFragment(ReactionDetailsIndicatorItem.REACTION_TYPE_ALL));
            for (String reactionId : reactionGroups.keySet()) {
                IndicatorItem indicatorItem = _generateIndicatorItem(reactionId, reactionGroups.get(reactionId).size());
                _indicatorItems.add(indicatorItem);
                _fragments.add(_generateFragment(reactionId));
            }

            _indicatorBar.setItems(_indicatorItems);
            _indicatorBar.invalidate();

            _viewPager = findViewById(R.id.viewPager);
            // The pager is tied to the indicator bar and receives the fragments in the same order
            // as the items.
            _viewPager.setIndicator(R.id.indicatorBar).setAdapter(getSupportFragmentManager(), _fragments);

            _isFirstSync = false;
        }

        // Hidden on every emission, including an empty one, so an empty result shows no tabs
        // rather than a spinner.
        _loadingIndicator.hideIndicator();

        // Restores the tab chosen before this emission; the bounds check skips -1 and indexes past
        // the tab count.
        if (_currentPosition > -1 && _currentPosition < _indicatorItems.size())
            _indicatorBar.setCurrentItem(_currentPosition);
    }

    private Map<String, List<Reaction>> _groupReactionsByType(ImmutableSet<Reaction> reactions) {
        Map<String, List<Reaction>> reactionGroups = new LinkedHashMap<>();

        for (Reaction reaction : reactions) {
            if (!reactionGroups.containsKey(reaction.reactionType))
                reactionGroups.put(reaction.reactionType, new ArrayList<>());
            reactionGroups.get(reaction.reactionType).add(reaction);
        }

        return reactionGroups;
    }

    private IndicatorItem _generateIndicatorItem(final String reactionId, int size) {
        final IndicatorItem indicatorItem = new ReactionDetailsIndicatorItem(_indicatorBar, reactionId, size);
        indicatorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is looked up at click time rather than captured when the item is
                // created.
                _indicatorBar.setCurrentItem(_indicatorBar.indexOf(indicatorItem));
            }
        });

        return indicatorItem;
    }

    private Fragment _generateFragment(String reactionId) {
        Bundle bundle = new Bundle();
        bundle.putString("postId", _postId);
        // reactionType is either a type key from the grouping or REACTION_TYPE_ALL, and
        // ReactionListFragment uses it to choose its filter.
        bundle.putString("reactionType", reactionId);

        ReactionListFragment fragment = new ReactionListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static void startActivity(Context context, String postId) {
        Intent intent = new Intent(context, ReactionDetailsActivity.class);

        // Android requires this flag when an activity is started from a context that is not itself
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("postId", postId);
        context.startActivity(intent);
    }
}
