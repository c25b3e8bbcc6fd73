/*
 * Shows the chat thread list in one of two modes, chosen by the "#isFilter" argument: the main
 * inbox with a slide-down folder menu, or a search screen with All/Messages/Participants tabs and
 * a folder popup. All criteria live in the current ThreadFilter. Each change pushes it into
 * _filterSource, which the paging data source reads, and then starts a sync or search action
 * through _dataView. The flags _hasData, _isSyncing and _hasInternet are shared by the list
 * callbacks, the network subscription and the click handlers, and _switchView turns them into the
 * single visible panel. The network callback is registered when the view is first built and
 * unregistered on destroy.
 */
package drataren.workmates.inbox.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.inbox.action.SearchThreadAction;
import drataren.workmates.inbox.action.SyncThreadAction;
import drataren.workmates.inbox.business.ThreadUISource;
import drataren.workmates.inbox.model.EntityType;
import drataren.workmates.inbox.model.SearchType;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.employee.model.SegmentationType;
import drataren.workmates.kotlin.employee.model.SelectEmployeeType;
import drataren.workmates.kotlin.employee.model.SelectExtraModel;
import drataren.workmates.kotlin.employee.ui.SelectEmployeeActivity;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.menu.SearchChatPopupMenu;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ShowType;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class ThreadListFragment extends HomeFragment {

    private View _rootView;
    private HomeHeaderView _headerView;
    private HeaderFilterView _filterView;
    private RecyclerView _recyclerView;
    private FloatingActionButton _fabMessage;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private TextView _txtEmptyDataText, _txtInbox, _txtUnread, _txtArchive, _txtFavorite;
    private View _emptyDataView, _noInternetView, _emptySearchView, _menuView, _menuContentView;
    private LoadingLayout _placeHolderView;
    private MoreItemsDataView<Boolean> _hasMoreItemsView;
    private PagingDataView<ThreadUIModel> _dataView;
    private ThreadAdapter _adapter;
    /**
     * _isSyncing starts true so the first _switchView shows the loading placeholder instead of an
     * empty panel until a matching action finishes. _hasInternet starts true and seeds
     * _networkSource.
     */
    private boolean _isSyncing = true, _isFilter, _isShowMenu, _hasInternet = true, _hasData;
    /**
     * The current criteria. Most handlers replace it with a new instance, but the adapter's more
     * action changes searchType in place. Its hashCode is compared with action keys in
     * onActionExecuted.
     */
    private ThreadFilter _threadFilter = new ThreadFilter();
    /**
     * The search tabs. Index 0 maps to SearchType.All, 1 to Message and 2 to Member in
     * _onFilterItemListener. Their texts are filled in onCreateContentView.
     */
    private final HeaderFilterView.Filter[] _filters = new HeaderFilterView.Filter[]{
            new HeaderFilterView.Filter("", false),
            new HeaderFilterView.Filter("", false),
            new HeaderFilterView.Filter("", false)};
    private ImageView _imgDataEmpty;

    /**
     * Seeded with _hasInternet, which is already initialised because it is declared earlier, so
     * subscribers first receive true.
     */
    private final BehaviorSubject<Boolean> _networkSource = BehaviorSubject.create(_hasInternet);
    /**
     * Has no initial value until onCreateContentView emits one. After that it replays the latest
     * filter to every new subscriber, including each data source created by createDataSource.
     */
    private final BehaviorSubject<ThreadFilter> _filterSource = BehaviorSubject.create();
    private final Observable<ThreadFilter> _obsFilter = _filterSource.asObservable();

    /**
     * Converts platform network events into _networkSource values. The network subscriber feeds
     * them to _switchView.
     */
    private final ConnectivityManager.NetworkCallback _networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            _networkSource.onNext(true);
        }

        @Override
        public void onLost(Network network) {
            _networkSource.onNext(false);
        }
    };

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // MessageActivity.isArchived is a static flag. It is reset before the snackbar is shown,
        // so the notice appears only once per archive.
        lifeCycle.addOnResume(() -> {
            if (MessageActivity.isArchived) {
                MessageActivity.isArchived = false;
                SnackBarMessage.showNotification("Conversation archived!");
            }
        });
        // Pairs with the registration in onCreateContentView. It relies on _rootView having been
        // created.
        lifeCycle.addOnDestroy(() -> {
            ShareHelper.INSTANCE.unregisterNetworkCallback(_rootView.getContext(), _networkCallback);
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is returned as it is, so inflation, listener wiring and
        // network registration run only once per fragment instance.
        if (_rootView != null)
            return _rootView;

        _rootView = inflater.inflate(R.layout.thread_list_fragment, container, false);
        // Tab labels are set by index in the order the tab-to-SearchType mapping expects.
        _filters[2].text = getString(R.string.Participants);
        _filters[1].text = getString(R.string.messages);
        _filters[0].text = getString(R.string.all);

        // The folder flags preselect which folder the screen starts in. Without arguments, inbox
        // mode is used with no flags set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            _isFilter = bundle.getBoolean("#isFilter", false);
            _threadFilter.unread = bundle.getBoolean("#unread", false);
            _threadFilter.archived = bundle.getBoolean("#archived", false);
            _threadFilter.favorited = bundle.getBoolean("#favorited", false);
        }

        // _initView must run first: it assigns _recyclerView and _swipeRefreshLayout, which
        // _initDataView passes to the paging view, and it reads the flags set just above.
        _initView(_rootView);
        _initDataView();

        // Emits the starting filter so the data source has a value as soon as it subscribes.
        _filterSource.onNext(_threadFilter);
        ShareHelper.INSTANCE.registerNetworkCallback(_rootView.getContext(), _networkCallback);
        return _rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Three subscriptions: the paged thread list, the "more items" footer, and the network
        // state that drives the no-internet panel.
        return new SubscriptionInfo[]{
                _dataView,
                _hasMoreItemsView,
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return _networkSource.asObservable();
                    }

                    @Override
                    protected void onDataChanging(Boolean data) {
                        _hasInternet = data;
                        _switchView();
                    }
                }
        };
    }

    @Override
    public void setHeaderListener(Action0 menuAction, Action0 notificationAction) {
        super.setHeaderListener(menuAction, notificationAction);

        // Forwards only when the header already exists. Before the view is built, only the super
        // call runs.
        if (_headerView != null) {
            _headerView.setMenuClickAction(menuAction);
            _headerView.setNotificationAction(notificationAction);
        }
    }

    @Override
    public boolean hasMenu() {
        return _isShowMenu;
    }

    @Override
    public void closeMenu() {
        // _toggleMenu flips the state, so calling it is guarded to avoid opening a closed menu.
        if (_isShowMenu) {
            _toggleMenu(0);
        }
    }

    private void _switchView() {
        // Priority order: existing data always wins, then loading while syncing, then no internet,
        // then EMPTY or EMPTY_SEARCH depending on hasSearch(). Example: no data, _isSyncing false,
        // _hasInternet false gives NO_INTERNET even if a search term is set.
        ShowType type = _hasData
                ? ShowType.LIST
                : _isSyncing
                ? ShowType.LOADING
                : !_hasInternet
                ? ShowType.NO_INTERNET
                : !_threadFilter.hasSearch()
                ? ShowType.EMPTY
                : ShowType.EMPTY_SEARCH;
        _showViewByType(type);
    }

    private void _initDataView() {
        // The adapter receives the mode it needs to render rows for the inbox or for search.
        _adapter = new ThreadAdapter(_isFilter);
        // A "more" row switches the tab to the matching search type, re-emits the filter and
        // starts a fresh search. A null entity or another entity type still re-emits and searches
        // only when the type matched; null returns early.
        _adapter.setMoreAction(entity -> {
            if (entity == null)
                return;

            if (entity.entityType == EntityType.Member) {
                _filterView.setCurrentFilter(2);
                _threadFilter.searchType = SearchType.Member;
            }

            if (entity.entityType == EntityType.Message) {
                _filterView.setCurrentFilter(1);
                _threadFilter.searchType = SearchType.Message;
            }

            _filterSource.onNext(_threadFilter);
            _dataView.startExternalAction(new SearchThreadAction(_threadFilter, true));
        });
        _dataView = new PagingDataView<ThreadUIModel>(_recyclerView, _adapter) {
            // One UI source per paging view. It builds the displayed collection from the filter
            // stream.
            final ThreadUISource _uiSource = new ThreadUISource();

            @Override
            protected ActionBase onSyncData() {
                // Full refresh: in inbox mode a SyncThreadAction, in search mode a
                // SearchThreadAction, both built from the current filter.
                return !_isFilter
                        ? new SyncThreadAction(_threadFilter, true, false)
                        : new SearchThreadAction(_threadFilter, false);
            }

            @Override
            protected ActionBase onNextAction() {
                // Next page. In search mode on the All tab this returns null, so no further page
                // is requested there.
                return !_isFilter
                        ? new SyncThreadAction(_threadFilter, false, false)
                        : _threadFilter.searchType != SearchType.All
                        ? new SearchThreadAction(_threadFilter, false)
                        : null;
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();
                // Requests the earlier side of the list with the same mode split as onSyncData.
                return !_isFilter
                        ? new SyncThreadAction(_threadFilter, true, true)
                        : new SearchThreadAction(_threadFilter, true);
            }

            @Override
            protected Observable<Collection<ThreadUIModel>> createDataSource() {
                // _obsFilter replays the latest filter, so a re-created data source starts from
                // the current criteria.
                return _uiSource.dataSource(_obsFilter, _isFilter);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                // Only an action whose key equals the current filter's hashCode ends syncing, so a
                // late result for an older filter keeps the loading view up. Example: typing "a"
                // then "ab" starts two searches, and finishing the "a" search does nothing. Both
                // success and error end syncing, since error is not checked.
                if (action instanceof SyncThreadAction && ((SyncThreadAction) action).getFilterKey() == _threadFilter.hashCode()) {
                    _isSyncing = false;
                    _switchView();
                }
                if (action instanceof SearchThreadAction && ((SearchThreadAction) action).getSearchKey() == _threadFilter.hashCode()) {
                    _isSyncing = false;
                    _switchView();
                }
            }

            @Override
            protected void onDataChanged(Collection<ThreadUIModel> data) {
                super.onDataChanged(data);

                // While a sync is still running, an empty interim result does not switch panels,
                // so the placeholder stays instead of flashing the empty view. Any non-empty
                // result switches to the list right away.
                _hasData = !CollectionHelper.isEmpty(data);
                if (_hasData || !_isSyncing) {
                    _switchView();
                }

                // Returns to the top only when there are rows and the paging view reports the
                // FIRST scroll type.
                if (_hasData && getScrollType() == ScrollType.FIRST) {
                    scrollToTop();
                }
            }
        };

        // Inflated against the RecyclerView for layout parameters but not attached; the paging
        // view receives it as its footer below.
        View moreView = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.social_list_footer_view, _recyclerView, false);
        _hasMoreItemsView = new MoreItemsDataView<Boolean>(moreView) {
            LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View rootView) {
                _indicator = rootView.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                // With no ThreadStore the footer gets a null source. Inbox mode follows moreItem,
                // and search mode follows hasMoreSearchItems from the thread state.
                ThreadStore recentStore = StoreFactory.get(ThreadStore.class);
                return recentStore == null
                        ? null
                        : !_isFilter
                        ? recentStore.moreItem
                        : recentStore.obsThread.map(state -> state.hasMoreSearchItems);
            }

            @Override
            protected void onDataChanging(Boolean hasMore) {
                // The bottom loading indicator is visible exactly while the store reports more
                // items.
                _indicator.showOrHideIndicator(hasMore);
            }
        };
        // Hooks the footer and pull-to-refresh into the paging view.
        _dataView.footer(moreView).swipeRefreshLayout(_swipeRefreshLayout);
    }

    private void _initView(View view) {
        _headerView = view.findViewById(R.id.headerView);
        _headerView.setTitle(getString(R.string.Chat));
        _headerView.showHeaderDropDown(true);
        _headerView.showSearch(true);

        _txtInbox = view.findViewById(R.id.txtInbox);
        _txtUnread = view.findViewById(R.id.txtUnread);
        _txtArchive = view.findViewById(R.id.txtArchive);
        _txtFavorite = view.findViewById(R.id.txtFavorite);
        _filterView = view.findViewById(R.id.headerFilterView);
        _filterView.setSingle(true);
        _filterView.bindFilter(_filters);
        _menuView = view.findViewById(R.id.menuView);

        _fabMessage = view.findViewById(R.id.fabMessage);
        _recyclerView = view.findViewById(R.id.recyclerView);
        _emptyDataView = view.findViewById(R.id.emptyDataView);
        _txtEmptyDataText = view.findViewById(R.id.txtEmptyText);
        _noInternetView = view.findViewById(R.id.noInternetView);
        _imgDataEmpty = _emptyDataView.findViewById(R.id.imgEmpty);

        _emptySearchView = view.findViewById(R.id.emptySearchView);

        _menuContentView = view.findViewById(R.id.menuContentView);
        _placeHolderView = view.findViewById(R.id.placeHolderView);

        _swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Header actions cover the folder menu via the title, notifications, search, back and
        // search text changes.
        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setTitleClickAction(_onTitleHeaderListener);
        _headerView.setNotificationAction(_onNotificationAction);
        _headerView.setSearchClickAction(_onSearchHeaderListener);
        _headerView.setBackSearchClickAction(_onBackHeaderListener);
        _headerView.setSearchChangedAction(_onSearchChangedListener);

        _filterView.setItemListener(_onFilterItemListener);
        _txtInbox.setOnClickListener(_onInboxClickListener);
        _txtUnread.setOnClickListener(_onUnreadClickListener);
        _txtArchive.setOnClickListener(_onArchiveClickListener);
        _txtFavorite.setOnClickListener(_onFavoriteClickListener);
        _menuContentView.setOnClickListener(_onMenuClickListener);
        _fabMessage.setOnClickListener(_onNewMessageClickListener);

        // Turns off the cross-fade played when an existing row's content changes, so frequent
        // updates redraw in place.
        RecyclerView.ItemAnimator itemAnimator = _recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Search mode shows search guidance text and image. The inbox shows the no-conversations
        // message.
        if (_isFilter) {
            _updateEmptySearch(_threadFilter.favorited);
            _imgDataEmpty.setImageResource(R.drawable.img_empty_feed);
        } else {
            _txtEmptyDataText.setText(LocalizeHelper.INSTANCE.format(getString(R.string.there_are_no_conversations), null));
        }

        // Started here to match the initial _isSyncing true state. _showViewByType later stops or
        // restarts it.
        _placeHolderView.startAnimation();
        // The inbox hides the tabs and disables inline search; its search icon opens a separate
        // search screen. Search mode shows the tabs except for favorites, adds the folder popup
        // and hides the new-message button.
        if (!_isFilter) {
            _headerView.enableSearch(false);
            _filterView.setVisibility(View.GONE);
        } else {
            _filterView.showReset(false);
            _headerView.filterSearch(true);
            _headerView.showPopupMenu(true);
            UIHelper.setVisibility(_fabMessage, false);

            _filterView.setCurrentFilter(0, getString(R.string.all));
            UIHelper.setVisibility(_filterView, !_threadFilter.favorited);

            _updateHintChatSearch(_threadFilter.archived, _threadFilter.unread, _threadFilter.favorited);
            _headerView.setPopupMenuClickAction(view1 -> {
                if (getContext() == null)
                    return;

                final SearchChatPopupMenu menu = new SearchChatPopupMenu(view1.getContext(), view1);
                menu.setSearchAction(type -> {
                    // Choosing the folder already in use does nothing; Chat means no folder flag
                    // is set. Favorited has no such check, so choosing it again reloads.
                    if (type == SearchChatPopupMenu.SearchType.Chat && !_threadFilter.archived && !_threadFilter.unread && !_threadFilter.favorited) {
                        return;
                    }

                    if (type == SearchChatPopupMenu.SearchType.Unread && _threadFilter.unread) {
                        return;
                    }

                    if (type == SearchChatPopupMenu.SearchType.Archived && _threadFilter.archived) {
                        return;
                    }


                    final boolean unread = type == SearchChatPopupMenu.SearchType.Unread;
                    final boolean archived = type == SearchChatPopupMenu.SearchType.Archived;
                    final boolean favorited = type == SearchChatPopupMenu.SearchType.Favorited;
                    _isSyncing = true;
                    _updateEmptySearch(favorited);
                    _showViewByType(ShowType.LOADING);
                    _updateHintChatSearch(archived, unread, favorited);
                    // Keeps the current search text and tab, and sets exactly one folder flag or
                    // none for Chat.
                    _executeSyncThread(threadFilter -> new ThreadFilter(_threadFilter.search, unread, archived, favorited, _threadFilter.searchType));
                });
                menu.show();
            });

            // In search mode syncing is cleared right away, so _switchView shows an empty panel
            // rather than the placeholder before anything is searched.
            _isSyncing = false;
            _switchView();
        }
    }

    /**
     * The state flips before animating, so all targets below describe the new state. Hiding slides
     * the menu up by its own height. Content is set VISIBLE on start and INVISIBLE only after a
     * hide finishes, so the fade-out stays visible.
     */
    private void _toggleMenu(int delay) {
        _isShowMenu = !_isShowMenu;
        _menuView.animate().setStartDelay(delay)
                .translationY(_isShowMenu ? 0 : -_menuView.getHeight())
                .setDuration(300).start();

        _menuContentView.animate().setStartDelay(delay).alpha(_isShowMenu ? 1 : 0).setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        _menuContentView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (!_isShowMenu) {
                            _menuContentView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();

        // Only the inbox reports the menu offset to backStack (header height when open, 0 when
        // closed) and hides the new-message button while the menu is open.
        if (!_isFilter) {
            backStack.touchMenu(_isShowMenu ? _headerView.getHeight() : 0, 0);

            if (_isShowMenu) {
                _fabMessage.hide();
            } else {
                _fabMessage.show();
            }
        }
    }

    /**
     * Exactly one of the four content panels is visible for a non-loading type. LOADING hides all
     * four and runs the placeholder animation instead.
     */
    private void _showViewByType(ShowType type) {
        _recyclerView.setVisibility(type == ShowType.LIST ? View.VISIBLE : View.GONE);
        _emptyDataView.setVisibility(type == ShowType.EMPTY ? View.VISIBLE : View.GONE);
        _noInternetView.setVisibility(type == ShowType.NO_INTERNET ? View.VISIBLE : View.GONE);
        _emptySearchView.setVisibility(type == ShowType.EMPTY_SEARCH ? View.VISIBLE : View.GONE);

        if (type == ShowType.LOADING) {
            _placeHolderView.setVisibility(View.VISIBLE);
            _placeHolderView.startAnimation();
        } else {
            _placeHolderView.finishAnimation();
            _placeHolderView.setVisibility(View.GONE);
        }
    }

    /**
     * Icon and hint follow the first set flag in the order archived, unread, favorited; with none
     * set the plain inbox applies.
     */
    private void _updateHintChatSearch(boolean archived, boolean unread, boolean favorited) {
        Context context = _txtInbox.getContext();

        String hint;
        int iconRes;

        if (archived) {
            iconRes = R.drawable.ic_archive;
            hint = context.getString(R.string.search_archived_chats);
        } else if (unread) {
            iconRes = R.drawable.ic_unread;
            hint = context.getString(R.string.search_unread_chats);
        } else if (favorited) {
            iconRes = R.drawable.icn_favorite;
            hint = context.getString(R.string.search_favorites);
        } else {
            iconRes = R.drawable.ic_inbox;
            hint = context.getString(R.string.search_chats);
        }
        _headerView.setPopupIcon(iconRes);
        _headerView.setHintSearch(hint);
    }

    /**
     * Shared path for folder changes: show loading, derive the new filter, log analytics, emit,
     * then dispatch. The filter is emitted before the action starts, so the data source and the
     * key check in onActionExecuted both use the new filter.
     */
    private void _executeSyncThread(Func1<ThreadFilter, ThreadFilter> func) {
        _isSyncing = true;
        _showViewByType(ShowType.LOADING);

        _threadFilter = func.call(_threadFilter);
        if (_threadFilter.unread) {
            // An analytics event is logged for an unread filter and another for a non-empty
            // search; both can fire on one call.
            AnalyticAction analyticAction = new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.filterUnread());
            analyticAction.start();
        }
        if (!StringHelper.isEmpty(_threadFilter.search)) {
            AnalyticAction analyticAction = new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.searchInInbox());
            analyticAction.start();
        }

        _filterSource.onNext(_threadFilter);

        // Search mode also shows or hides the tabs (hidden for favorites) and searches. The inbox
        // runs a SyncThreadAction.
        if (_isFilter) {
            _showFilter(!_threadFilter.favorited);
            _dataView.startExternalAction(new SearchThreadAction(_threadFilter, true));
        } else {
            _dataView.startExternalAction(new SyncThreadAction(_threadFilter, false, true));
        }
    }

    /**
     * Every item is reset to a regular font and the unselected marker, then the chosen one is made
     * bold, marked selected and used as the header title.
     */
    private void _switchFilterMenuItem(TextView textView, int startIcon, boolean archived, boolean unread, boolean favorited) {
        _txtInbox.setTypeface(Typeface.DEFAULT);
        _txtUnread.setTypeface(Typeface.DEFAULT);
        _txtArchive.setTypeface(Typeface.DEFAULT);
        _txtFavorite.setTypeface(Typeface.DEFAULT);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        _headerView.setTitle(textView.getText().toString());

        _txtInbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inbox, 0, R.drawable.ic_unselected, 0);
        _txtUnread.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unread, 0, R.drawable.ic_unselected, 0);
        _txtArchive.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_archive, 0, R.drawable.ic_unselected, 0);
        _txtFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_favorite, 0, R.drawable.ic_unselected, 0);
        textView.setCompoundDrawablesWithIntrinsicBounds(startIcon, 0, R.drawable.ic_selected, 0);

        // Items sit inside the menu, so this toggle closes it after a 100 ms delay.
        _toggleMenu(100);
        if (!favorited) {
            _txtEmptyDataText.setText(LocalizeHelper.INSTANCE.format(getString(R.string.there_are_no_conversations), null));
        } else {
            _txtEmptyDataText.setText(LocalizeHelper.INSTANCE.format(getString(R.string.You_have_not_added_any_messages_to_your_favorites), null));
        }

        // Keeps the search text and tab and applies the chosen folder flags, of which at most one
        // is true.
        _executeSyncThread(threadFilter -> new ThreadFilter(_threadFilter.search, unread, archived, favorited, threadFilter.searchType));
    }


    private final Action0 _onBackHeaderListener = new Action0() {
        @Override
        public void call() {
            // ShareHelper.validClick must pass before any navigation happens.
            if (!ShareHelper.INSTANCE.validClick())
                return;

            Activity activity = getActivity();
            // Back only finishes the activity in search mode; in the inbox it does nothing here.
            if (activity != null && _isFilter) {
                activity.finish();
            }
        }
    };

    private final Action0 _onTitleHeaderListener = () -> _toggleMenu(0);

    private final Action0 _onSearchHeaderListener = new Action0() {
        @Override
        public void call() {
            if (!ShareHelper.INSTANCE.validClick())
                return;

            Context context = getContext();
            // Only the inbox opens the search screen, passing the current folder flags.
            if (context != null && !_isFilter)
                FilterThreadActivity.startThreadActivity(context, _threadFilter.archived, _threadFilter.unread, _threadFilter.favorited);
        }
    };

    private final Action1<String> _onSearchChangedListener = s -> {
        // Null is treated as "". The comparison with the old term uses the untrimmed text, but the
        // stored term is trimmed.
        s = s == null ? "" : s;
        final String oldSearch = _threadFilter != null && _threadFilter.search != null
                ? _threadFilter.search
                : "";

        if (StringHelper.equals(s, oldSearch)) {
            return;
        }

        // When offline the filter is left unchanged, so the same text can trigger a search later.
        if (NetworkMessageHelper.isShowOffline()) {
            return;
        }

        s = s.trim();

        // Only the search text changes; the folder flags and tab are kept.
        _threadFilter = new ThreadFilter(s, _threadFilter.unread, _threadFilter.archived, _threadFilter.favorited, _threadFilter.searchType);
        _isSyncing = true;
        _showViewByType(ShowType.LOADING);

        _filterSource.onNext(_threadFilter);
        _dataView.startExternalAction(new SearchThreadAction(_threadFilter, true));
    };

    private final View.OnClickListener _onNewMessageClickListener = v -> {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // The employee picker is scoped to the inbox and the signed-in employee, and is started
        // for a result.
        SelectExtraModel extra = new SelectExtraModel();
        extra.setSegmentType(SegmentationType.INBOX);
        extra.setEmployeeId(AuthStore.Companion.getInstance().getEmployeeId());
        SelectEmployeeActivity.Companion.startActivityForResult(activity, SelectEmployeeType.ALL, null, extra, 900);
    };

    private final View.OnClickListener _onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the menu backdrop close an open menu and are ignored otherwise.
            if (!_isShowMenu)
                return;

            _toggleMenu(0);
        }
    };

    private final Action2<Integer, Boolean> _onFilterItemListener = (index, selected) -> {
        // The listener fires for deselection too; only the newly selected tab triggers a search.
        if (!selected)
            return;

        if (NetworkMessageHelper.isShowOffline()) {
            return;
        }

        SearchType searchType;
        // Any index outside 0–2 falls back to All.
        switch (index) {
            case 0:
                searchType = SearchType.All;
                break;
            case 1:
                searchType = SearchType.Message;
                break;
            case 2:
                searchType = SearchType.Member;
                break;
            default:
                searchType = SearchType.All;
        }

        // Only the tab changes; the search text and folder flags carry over.
        _threadFilter = new ThreadFilter(_threadFilter.search, _threadFilter.unread, _threadFilter.archived, _threadFilter.favorited, searchType);
        _isSyncing = true;
        _showViewByType(ShowType.LOADING);

        _filterSource.onNext(_threadFilter);
        _showFilter(!_threadFilter.favorited);
        _dataView.startExternalAction(new SearchThreadAction(_threadFilter, true));
    };

    private final View.OnClickListener _onInboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Already in the inbox (no flags set), so there is nothing to reload.
            if (!_threadFilter.archived && !_threadFilter.unread && !_threadFilter.favorited) {
                return;
            }

            _isSyncing = true;
            _showViewByType(ShowType.LOADING);
            _switchFilterMenuItem(_txtInbox, R.drawable.ic_inbox, false, false, false);
        }
    };

    private final View.OnClickListener _onUnreadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each folder item returns early when that folder is already active.
            if (_threadFilter.unread) {
                return;
            }

            _isSyncing = true;
            _showViewByType(ShowType.LOADING);
            _switchFilterMenuItem(_txtUnread, R.drawable.ic_unread, false, true, false);
        }
    };

    private final View.OnClickListener _onArchiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_threadFilter.archived) {
                return;
            }

            _isSyncing = true;
            _showViewByType(ShowType.LOADING);
            _switchFilterMenuItem(_txtArchive, R.drawable.ic_archive, true, false, false);
        }
    };

    private final View.OnClickListener _onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_threadFilter.favorited) {
                return;
            }

            _isSyncing = true;
            _showViewByType(ShowType.LOADING);
            _switchFilterMenuItem(_txtFavorite, R.drawable.icn_favorite, false, false, true);
        }
    };

    /**
     * Search mode's empty-state guidance differs for favorites and other folders.
     */
    private void _updateEmptySearch(boolean isFavoriteTab) {
        if (isFavoriteTab) {
            _txtEmptyDataText.setText(getString(R.string.Quickly_search_for_the_messages_and_senders));
        } else {
            _txtEmptyDataText.setText(getString(R.string.search_for_chat_messages_and_participants));

        }
    }

    /**
     * Toggles the search-type tabs. Callers pass false for favorites.
     */
    private void _showFilter (boolean visibility) {
        _filterView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
