/*
 * Hosts two group lists, "my groups" and "discover", switched by an indicator bar, with a search
 * view and a header filter row that all feed one shared GroupFilter. Every filter input (search
 * text, the joining-request toggle, the channel type dialog and reset) goes through _filter, which
 * copies the current filter, applies one change, stores the result and passes it to the visible
 * fragment if that fragment implements IGroupFilter. Expanding the search action slides the
 * content up by the indicator height and shows the filter row, and collapsing reverses this. On
 * resume it starts channel sync actions and may watch the channel store to show an HR admin
 * visibility notice; on pause that watch is disposed.
 */
package drataren.workmates.group.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import io.reactivex.disposables.Disposable;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.kotlin.channel.action.CheckChannelVisibilityAction;
import drataren.workmates.kotlin.channel.action.SyncChannelColorAction;
import drataren.workmates.kotlin.channel.action.SyncDiscoverChannelAction;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.action.UpdateChannelVisibilityAction;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;

public class ChannelActivity extends ProcessActivity {
    /**
     * Cached indicator bar height, filled lazily by getIndicatorHeight; 0 means it has not been
     * measured yet.
     */
    private int _indicatorHeight;
    private HeaderFilterView _filterView;
    private IndicatorBar _indMain;
    private View _contentView;
    private FragmentBase[] _fragments;
    private SearchView _searchView;
    /**
     * Read once in onCreateContentView; the search expand and collapse handlers hide and restore
     * the bar only when this is true.
     */
    private boolean _showChannelBar;
    /**
     * Selected tab index, -1 until the first selection; _filter stores changes but skips pushing
     * them to a fragment while this is outside the fragment array.
     */
    private int _currentPosition = -1;
    /**
     * Replaced by each _filter call with a modified copy of itself, never edited in place by the
     * listeners.
     */
    private GroupFilter _groupFilter = new GroupFilter();
    /**
     * Non-null while the admin notice is open; the store callback checks it so a later state
     * emission does not open a second dialog, and the dismiss listener clears it.
     */
    private ConfirmDialog _adminDialog;
    /**
     * Header slot last tapped; _updateHeaderFilter writes the dialog result into this slot, so it
     * must be set before the dialog opens.
     */
    private int _filterIndex;
    private GroupFilterDialog _filterDialog;
    /**
     * Created on resume and disposed on pause, so store emissions cannot open the dialog while the
     * activity is paused.
     */
    private Disposable _channelStoreDisposable;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Runs on every resume, so coming back to the screen starts the own, colour and discover
        // channel syncs again.
        lifeCycle.addOnResume(()->{
            new SyncMyChannelAction().start();
            new SyncChannelColorAction().start();
            new SyncDiscoverChannelAction(false).start();

            ChannelStore channelStore = StoreFactory.INSTANCE.getStore(ChannelStore.class);
            // The visibility check and store watch only start when the store is registered and the
            // setting returns a value.
            if (channelStore != null && SettingHelper.INSTANCE.extraChannelVisibleDateToHrAdmin() != null) {
                new CheckChannelVisibilityAction().start();

                // Each store emission returns early if a dialog is already open or the store says
                // to hide the notification; otherwise it builds the dialog, whose confirm action
                // starts UpdateChannelVisibilityAction.
                _channelStoreDisposable = ShareHelper.INSTANCE.obsStore(channelStore.obsState(), storeState -> {
                    if (_adminDialog != null || storeState.getHideChannelNotification())
                        return;

                    _adminDialog = new ConfirmDialog(this);
                    _adminDialog.setText(getString(R.string.HR_Admin_can_see_all_channels_their_content_and_members));
                    _adminDialog.setConfirmAction(() -> new UpdateChannelVisibilityAction().start());
                    _adminDialog.setOnDismissListener(dialog -> _adminDialog = null);
                    _adminDialog.setActionText(getString(R.string.okay));
                    // The dialog cannot be dismissed by cancelling and its cancel button is
                    // hidden, leaving the confirm button as the only choice shown.
                    _adminDialog.setCancelable(false);
                    _adminDialog.showCancel(false);

                    _adminDialog.show();
                });
            }
        });
        // Disposing and nulling here pairs with the new subscription made on each resume, so
        // repeated resumes do not stack subscriptions.
        lifeCycle.addOnPause(()->{
            if (_channelStoreDisposable != null)
                _channelStoreDisposable.dispose();
            _channelStoreDisposable = null;
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.channel_activity);
        _showChannelBar = UIHelper.showChannelBar();

        // True opens on the discover tab (index 1); a missing extra falls back to the my groups
        // tab (index 0).
        boolean showDiscover = getIntent().getBooleanExtra("$showDiscover", false);

        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), getResources().getString(R.string.groups), true);

        _indMain = findViewById(R.id.indGroup);
        _contentView = findViewById(R.id.contentView);
        _filterView = findViewById(R.id.headerFilterView);

        MyGroupsListFragment myGroupsFragment = new MyGroupsListFragment();
        // Moving the indicator to index 1 fires _onSelectionChange, which swaps the discover
        // fragment into the content area.
        myGroupsFragment.setOnDiscoverAction(() -> _indMain.setCurrentItem(1));

        DiscoverGroupListFragment discoverGroupFragment = new DiscoverGroupListFragment();
        discoverGroupFragment.setOnCreateGroupAction(()->{
            // Group creation is ignored while the offline state is shown.
            if (UIHelper.isShowOffline())
                return;

            CreateGroupActivity.startActivity(this, null);
        });

        // Filter
        _filterView.setItemListener(_onFilterItem);
        _filterView.setResetListener(_onResetFilter);

        // The order is relied on elsewhere: _onFilterItem treats index 0 as the joining-request
        // toggle and index 1 as the channel type dialog, and _onSelectionChange shows index 0 only
        // on the discover tab.
        HeaderFilterView.Filter[] filterItems = {
                new HeaderFilterView.Filter(getString(R.string.Joining_Requests), false),
                new HeaderFilterView.Filter(getString(R.string.Channel_Types), true)
        };

        _filterView.bindFilter(filterItems);
        _filterDialog = new GroupFilterDialog(this);
        _filterDialog.setApplyListener(_onGroupFilter);

        // Array positions match tab positions (0 my groups, 1 discover); _onSelectionChange and
        // _filter index into it with the tab position.
        _fragments = new FragmentBase[] {myGroupsFragment, discoverGroupFragment};

        _indMain.setEnableIndicator(true);
        // The listener is registered before the initial setCurrentItem, so that first selection
        // can reach onSelectedTab, which commits the first fragment and sets _currentPosition.
        _indMain.addOnSelectionChanged(_onSelectionChange);
        _indMain.setCurrentItem(showDiscover ? 1 : 0);

        UIHelper.setVisibility(_indMain, _showChannelBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu and its listeners are set up only once; later calls return without inflating
        // again.
        if (_searchView != null)
            return true;

        getMenuInflater().inflate(R.menu.group_list_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.mnuSearch);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        _searchView = (SearchView) searchItem.getActionView();
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Position 0 gets the my groups hint and any other position the discover hint;
        // _onSelectionChange keeps it in step on later tab changes.
        if (_indMain != null)
            _searchView.setQueryHint(_indMain.getCurrentPosition() == 0
                    ? getString(R.string.search_my_group_hint)
                    : getString(R.string.search_discover_group_hint));

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The top margin animates from 0 to minus the indicator height over 300 ms; for a
                // 48 px bar the content moves from 0 to -48.
                int indicatorHeight = getIndicatorHeight();

                if (_showChannelBar)
                    _indMain.setVisibility(View.INVISIBLE);

                _filterView.setVisibility(View.VISIBLE);

                //Shift up
                ValueAnimator anim = ValueAnimator.ofInt(0, -1 * indicatorHeight);
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _contentView.getLayoutParams();

                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Each frame writes the animated value into the shared layout params and
                        // requests layout, because changing the params object alone does not
                        // relayout the view.
                        params.topMargin = (int) valueAnimator.getAnimatedValue();
                        _contentView.requestLayout();
                    }
                });

                anim.setDuration(300);
                anim.start();

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                //Shift down
                ValueAnimator anim = ValueAnimator.ofInt(-1 * getIndicatorHeight(), 0);
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _contentView.getLayoutParams();

                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The bar and filter row are swapped back only when the animation ends, so
                        // the filter row stays visible while the content slides down.
                        if (_showChannelBar)
                            _indMain.setVisibility(View.VISIBLE);

                        _filterView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.topMargin = (int) (animation.getAnimatedValue());
                        _contentView.requestLayout();
                    }
                });

                anim.setDuration(300);
                anim.start();

                return true;
            }
        });

        _searchView.setIconifiedByDefault(true);
        // Every keystroke is routed through _filter as the search term.
        _searchView.setOnQueryTextListener(_onFilterChangeListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private final Action0 _onResetFilter = new Action0() {
        @Override
        public void call() {
            // Clearing the dialog and replacing the whole filter with a new GroupFilter drops the
            // type and joining flags and also resets the search term to the GroupFilter default.
            _filterDialog.clearFilter();

            _filter(new Func1<GroupFilter, GroupFilter>() {
                @Override
                public GroupFilter call(GroupFilter groupFilter) {
                    return new GroupFilter();
                }
            });
        }
    };

    private final Action2<Integer, Boolean> _onFilterItem = new Action2<Integer, Boolean>() {
        @Override
        public void call(final Integer index, final Boolean selected) {
            // Stored first so that a later dialog apply labels the same header slot.
            _filterIndex = index;

            // Index 0 sets isJoining to the new selection state at once; index 1 changes nothing
            // until the dialog applies through _onGroupFilter.
            if (index == 0) // Joining request
                _filter(new Func1<GroupFilter, GroupFilter>() {
                    @Override
                    public GroupFilter call(GroupFilter groupFilter) {
                        groupFilter.isJoining = selected;
                        return groupFilter;
                    }
                });

            if (index == 1) // Group type
                _filterDialog.show();
        }
    };

    private final Action1<List<FilterDialog.Filter>> _onGroupFilter = list -> {
        // The header label is updated before the filter, then all three type flags are cleared and
        // rebuilt from the selected keys; a null list leaves all three false. Selecting Open and
        // Secret gives isOpen and isSecret true and isClosed false.
        _updateHeaderFilter(list, getString(R.string.Channel_Types));

        _filter(groupFilter -> {
            groupFilter.isOpen = false;
            groupFilter.isClosed = false;
            groupFilter.isSecret = false;

            if (list != null) {
                for (FilterDialog.Filter item : list) {
                    //--Filter group type
                    if (StringHelper.equals(item.key, GroupType.Open.toString())) {
                        groupFilter.isOpen = true;
                        continue;
                    }

                    if (StringHelper.equals(item.key, GroupType.Closed.toString())) {
                        groupFilter.isClosed = true;
                        continue;
                    }

                    if (StringHelper.equals(item.key, GroupType.Secret.toString()))
                        groupFilter.isSecret = true;
                }
            }

            return groupFilter;
        });
    };

    private final SearchView.OnQueryTextListener _onFilterChangeListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            _filter(new Func1<GroupFilter, GroupFilter>() {
                @Override
                public GroupFilter call(GroupFilter groupFilter) {
                    // Null becomes an empty string and outer whitespace is trimmed, so "  dev "
                    // filters by "dev".
                    groupFilter.search = newText == null ? "" : newText.trim();
                    return groupFilter;
                }
            });

            return false;
        }
    };

    private final IndicatorBar.OnSelectionChangedListener _onSelectionChange = new IndicatorBar.OnSelectionChangedListener() {
        @Override
        public void onUnSelectedTab(int position) {
            //Nothing
        }

        @Override
        public void onSelectedTab(int position) {
            // A tab switch clears the header and dialog selections, and the joining-request slot
            // (index 0) is shown only on the discover tab (position 1).
            _filterView.resetFilter();
            _filterDialog.clearFilter();
            _filterView.showFilterByIndex(0, position == 1);

            _currentPosition = position;

            // A position beyond the fragment array still updates _currentPosition but commits no
            // fragment.
            if (_currentPosition < _fragments.length) {
                getSupportFragmentManager().beginTransaction().replace(R.id.contentView, _fragments[position]).commit();
                if (_searchView != null)
                    _searchView.setQueryHint(position == 0
                            ? getString(R.string.search_my_group_hint)
                            : getString(R.string.search_discover_group_hint));
            }
        }

        @Override
        public void onFocusSelectedTab(int position) {
            //Nothing
        }
    };

    private void _updateHeaderFilter(List<FilterDialog.Filter> filters, String text){
        if (CollectionHelper.isEmpty(filters))
            _filterView.clearCurrentFilter(_filterIndex);
        else {
            // A single selection shows its own text; several show the given label with the count,
            // so two types give "label (2)".
            String filterText = filters.size() == 1 ? filters.get(0).text : String.format("%s (%s)", text, String.valueOf(filters.size()));
            _filterView.setCurrentFilter(_filterIndex, filterText);
        }
    }

    private int getIndicatorHeight() {
        // If the bar has not been laid out, getHeight returns 0, nothing is cached and the next
        // call measures again.
        if (_indicatorHeight == 0)
            _indicatorHeight = _indMain.getHeight();

        return _indicatorHeight;
    }

    private void _filter(Func1<GroupFilter, GroupFilter> filter) {
        // The change function gets a duplicate and its return value becomes the new filter, so it
        // may edit the copy or return a fresh object, as reset does.
        GroupFilter groupFilter = _groupFilter.duplicate();

        _groupFilter = filter.call(groupFilter);

        // The new filter is stored even when no tab is valid; only the fragment at the current
        // position receives it now.
        if (_currentPosition <= -1 || _currentPosition >= _fragments.length)
            return;

        FragmentBase fragment = _fragments[_currentPosition];

        // Fragments that do not implement IGroupFilter never receive filter changes.
        if (fragment instanceof IGroupFilter) {
            IGroupFilter filterFragment = (IGroupFilter)_fragments[_currentPosition];
            filterFragment.onFilter(_groupFilter);
        }
    }

    public static void startActivity(Context context) {
        startActivity(context, false);
    }

    public static void startActivity(Context context, boolean showDiscover) {
        // Both overloads build their intent with getIntent, so the "$showDiscover" extra always
        // reaches onCreateContentView.
        context.startActivity(getIntent(context, showDiscover));
    }

    public static Intent getIntent(Context context, boolean showDiscover) {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("$showDiscover", showDiscover);
        return intent;
    }
}
