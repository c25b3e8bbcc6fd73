/*
 * Builds and maintains the home screen's stack of dashboard widgets and keeps their data streams
 * live only while the fragment is resumed. On resume, the widget set is rebuilt from settings and
 * every existing widget is subscribed. The feed store's state is then fanned out into four
 * replaying subjects that the feed widgets read from, and setting and dispatcher streams are
 * watched to rebuild widgets or stop the refresh spinner. On pause, all of these subscriptions are
 * released in the reverse role. Pull-to-refresh asks each live widget to resync, and a loading
 * animation follows the combined loading flags of the people and home stores.
 */
package drataren.workmates.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.Dispatcher;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.CollectionHelper;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.dashboard.ui.TaskWidgetDataView;
import drataren.workmates.group.model.GroupPostRestriction;
import drataren.workmates.home.action.SyncUnSeenNotificationAction;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.home.ui.widget.AnnouncementDataView;
import drataren.workmates.home.ui.widget.BirthdayDataView;
import drataren.workmates.home.ui.widget.EventPostDataView;
import drataren.workmates.home.ui.widget.KudosBoardDataView;
import drataren.workmates.home.ui.widget.KudosDataView;
import drataren.workmates.home.ui.widget.KudosPostDataView;
import drataren.workmates.home.ui.widget.NetworkDataView;
import drataren.workmates.home.ui.widget.PeopleOutDataView;
import drataren.workmates.home.ui.widget.PostDataView;
import drataren.workmates.home.ui.widget.ProfileDataView;
import drataren.workmates.home.ui.widget.TimeClockDataView;
import drataren.workmates.home.ui.widget.TimeOffDataView;
import drataren.workmates.home.ui.widget.WalletDataView;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.feed.ui.holder.HeaderViewHolder;
import drataren.workmates.kotlin.home.ui.PortalWidgetView;
import drataren.workmates.kotlin.setting.action.SyncWidgetsAction;
import drataren.workmates.kotlin.setting.model.WidgetType;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.task.business.FilterOption;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

import rx.functions.Action1;
import rx.functions.Action2;
import rx.subjects.BehaviorSubject;

/**
 * The widget view fields are null whenever their widget is not part of the current layout, so
 * every method that touches them checks for null first.
 */
public class HomeListFragment extends HomeFragment {
    /**
     * Set once on first content inflation from whether the workmates feature is enabled; gates the
     * post, event, announcement and birthday widgets.
     */
    private boolean _showFeed;
    /**
     * Set once on first content inflation; when true the widget layout is fixed and built only
     * into an empty container, ignoring the configured widget list.
     */
    private boolean _isKudos;
    /**
     * Kept across view re-creation so the inflated hierarchy, with all widgets already added to
     * it, is reused rather than rebuilt.
     */
    private View _rootView;
    private HomeHeaderView _headerView;
    private PortalWidgetView _portalWidgetView;
    private NetworkDataView _networkDataView;
    private ProfileDataView _profileDataView;
    private WalletDataView _walletDataView;
    private PostDataView _postDataView;
    private KudosPostDataView _kudosPostDataView;
    private EventPostDataView _eventPostDataView;
    private KudosDataView _kudosDataView;
    private TimeOffDataView _timeOffDataView;
    private BirthdayDataView _birthdayDataView;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private ViewGroup _widgetContainer;
    private LoadingLayout _loadingLayout;
    private PeopleOutDataView _peopleOutDataView;
    private TimeClockDataView _timeClockDataView;
    private TaskWidgetDataView _taskWidgetDataView;
    private KudosBoardDataView _kudosBoardDataView;
    private AnnouncementDataView _announcementDataView;
    /**
     * Remembered so a header created after a badge update still shows the latest count.
     */
    private int _notificationCount;
    /**
     * Behavior subjects replay their last list to new subscribers, so a widget rebuilt after the
     * feed already loaded gets the current items at once. The subjects are final and outlive
     * widget rebuilds and pauses.
     */
    private final BehaviorSubject<List<SocialItem>> _postSubject = BehaviorSubject.create();
    private final BehaviorSubject<List<SocialItem>> _kudosSubject = BehaviorSubject.create();
    private final BehaviorSubject<List<SocialItem>> _eventSubject = BehaviorSubject.create();
    private final BehaviorSubject<List<SocialItem>> _announceSubject = BehaviorSubject.create();
    /**
     * Supplied from outside through the setter and forwarded by the header click wrapper; may be
     * null, in which case header clicks do nothing.
     */
    private Action1<HomeWidgetView.WidgetActionType> _headerWidgetAction;
    /**
     * Read when the task widget is created, so it must be set before the widget layout is built to
     * take effect on that widget.
     */
    private Action2<FilterOption, ApplicationType> _onTaskViewClickListener;
    /**
     * Last widget type list that was laid out, in order; compared against the settings list to
     * decide whether a rebuild is needed. Stays empty when the default layout or the kudos layout
     * is used.
     */
    private final List<Integer> _widgets = new ArrayList<>();
    /**
     * Created on each resume and disposed and nulled on each pause, so at most one of each is live
     * at a time.
     */
    private Disposable _feedDashboard, _actionDisposable, _settingDisposable, _postRestrictionDisposable;
    /**
     * Non-null only while the channel widget is in the layout; its data info is subscribed and
     * disposed alongside the other widgets.
     */
    private HeaderViewHolder _channelWidgetHolder;

    public HomeListFragment() {
    }

    /**
     * Registers resume and pause callbacks on the supplied life cycle so all stream work happens
     * between them.
     */
    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(() -> {
            // Passes false because the widgets are subscribed right after this call. Passing true
            // here would subscribe freshly built widgets twice.
            _updateWidgetView(SettingStore.instance.getSettingsModel(), false);

            new SyncUnSeenNotificationAction().start();

            // Clears a spinner that may have been left running if the fragment paused mid-refresh,
            // since the action subscription that stops it is disposed on pause.
            _swipeRefreshLayout.setRefreshing(false);

            _subscribeWidgets();

            // The feed store may not be registered; in that case the feed subjects get no values
            // and the feed widgets keep whatever they last received.
            FeedStore feedStore = StoreFactory.INSTANCE.getStore(FeedStore.class);
            if(feedStore != null) {
                // Each flag is checked separately, so a state where only posts have loaded pushes
                // only to the post subject and leaves the other three unchanged. Kudos items also
                // get the backgrounds converted to a map so they can be matched while parsing.
                _feedDashboard = feedStore.obsState().subscribe(state -> {
                    if (state.getPostLoaded())
                        _postSubject.onNext(SocialItemHelper.parseSocialItems(state.getPostMap(), null));
                    if (state.getKudosLoaded())
                        _kudosSubject.onNext(SocialItemHelper.parseSocialItems(state.getKudosMap(), CollectionHelper.INSTANCE.listToMap(state.getBackgrounds())));
                    if (state.getEventLoaded())
                        _eventSubject.onNext(SocialItemHelper.parseSocialItems(state.getEventMap(), null));
                    if (state.getAnnounceLoaded())
                        _announceSubject.onNext(SocialItemHelper.parseSocialItems(state.getAnnounceMap(), null));
                }, LogHelper.INSTANCE::error);
            }

            // Any emission of the settings state rebuilds the widget view. The rebuild passes true
            // because no later subscribe call follows on this path, so newly created widgets would
            // otherwise stay inert.
            _settingDisposable = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().obsState()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(settingState -> _updateWidgetView(SettingStore.instance.getSettingsModel(), true),
                            LogHelper.INSTANCE::error);

            // Only a widget sync action passing through the dispatcher stops the pull-to-refresh
            // spinner; the per-widget syncs started on refresh do not.
            _actionDisposable = Dispatcher.Companion.getActionSubject()
                    .filter(action -> action != null && action.getAction() instanceof SyncWidgetsAction)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(action -> _swipeRefreshLayout.setRefreshing(false), LogHelper.INSTANCE::error);

            // The helper may return null, in which case the post action buttons keep their current
            // visibility.
            Observable<GroupPostRestriction> observable = ChannelHelper.INSTANCE.obsMergeChannelPostRestriction();
            if(observable != null) {
                // Subscribed on a new thread and observed on the main thread because the callback
                // changes views.
                _postRestrictionDisposable = observable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(restriction -> {
                            // A null restriction shows all three post actions; otherwise each
                            // action follows its own permission flag.
                            if(_postDataView != null)
                                _postDataView.showAction(restriction == null || restriction.canPostSimplePosts);

                            if(_kudosPostDataView != null)
                                _kudosPostDataView.showAction(restriction == null || restriction.canPostKudos);

                            if(_eventPostDataView != null)
                                _eventPostDataView.showAction(restriction == null || restriction.canPostEvents);
                        }, LogHelper.INSTANCE::error);
            }
        });

        // Widgets are unsubscribed before the fragment-level streams are disposed. The fields are
        // nulled so a later pause without a resume does not dispose them a second time.
        lifeCycle.addOnPause(() -> {
            _unsubscribeWidgets();

            if(_feedDashboard != null) _feedDashboard.dispose();
            if(_settingDisposable != null) _settingDisposable.dispose();
            if(_actionDisposable != null) _actionDisposable.dispose();
            if(_postRestrictionDisposable != null) _postRestrictionDisposable.dispose();

            _feedDashboard = null;
            _actionDisposable = null;
            _settingDisposable = null;
            _postRestrictionDisposable = null;
        });
    }

    /**
     * Returns the cached root on later calls. Header setup, the refresh listener, the tenant flags
     * and the initial widget sync therefore run only on the first inflation.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (_rootView != null) return _rootView;

        _rootView = inflater.inflate(R.layout.home_list_fragment, parent, false);
        _swipeRefreshLayout = _rootView.findViewById(R.id.swipeRefreshLayout);
        _widgetContainer = _rootView.findViewById(R.id.widgetContainer);
        _loadingLayout = _rootView.findViewById(R.id.loadingLayout);

        _headerView = _rootView.findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.home));
        _headerView.showNotification(true);
        _headerView.updateBadge(_notificationCount);
        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setNotificationAction(_onNotificationAction);

        // Starts a widget sync plus a data sync for each widget currently in the layout. The
        // spinner is cleared by the dispatcher subscription set up on resume.
        _swipeRefreshLayout.setOnRefreshListener(() -> {
            new SyncWidgetsAction().start();
            if (_postDataView != null) _postDataView.syncData();
            if (_kudosDataView != null) _kudosDataView.syncData();
            if (_walletDataView != null) _walletDataView.syncData();
            if (_timeOffDataView != null) _timeOffDataView.syncData();
            if (_birthdayDataView != null) _birthdayDataView.syncData();
            if (_portalWidgetView != null) _portalWidgetView.syncData();
            if (_kudosPostDataView != null) _kudosPostDataView.syncData();
            if (_eventPostDataView != null) _eventPostDataView.syncData();
            if (_peopleOutDataView != null) _peopleOutDataView.syncData();
            if (_timeClockDataView != null) _timeClockDataView.syncData();
            if (_taskWidgetDataView != null) _taskWidgetDataView.syncData();
            if (_kudosBoardDataView != null) _kudosBoardDataView.syncData();
            if (_announcementDataView != null) _announcementDataView.syncData();
            // The channel widget has no sync method of its own, so its channels are resynced
            // through an action instead.
            if (_channelWidgetHolder != null) new SyncMyChannelAction(true, false).start();
        });

        // Both flags are read before any widget is built. The first resume relies on them when it
        // calls the widget update.
        _isKudos = SettingHelper.isKudosTenant(SettingStore.instance.getSettingsModel().tenant);
        _showFeed = drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isWorkmatesEnabled();
        new SyncWidgetsAction().start();

        return _rootView;
    }

    /**
     * Supplies a single subscription that drives the loading animation from store loading flags.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Boolean>() {

                    @Override
                    protected rx.Observable<Boolean> createDataSource() {
                        // Returns null when either store is not registered, leaving the loading
                        // animation untouched.
                        HomeStore homeStore = drataren.android.redux.stores.StoreFactory.get(HomeStore.class);
                        PeopleStore peopleStore = drataren.android.redux.stores.StoreFactory.get(PeopleStore.class);
                        if (peopleStore == null || homeStore == null) return null;

                        // combineLatest emits only after both stores have emitted at least once.
                        // Loading is true if people are loading, the home model is missing, or any
                        // of its five flags is set. For example, people false with only event true
                        // gives true.
                        return rx.Observable.combineLatest(peopleStore.obsLoading, homeStore.obsLoading, (aBoolean, homeModel) ->
                                aBoolean || homeModel == null
                                        || homeModel.post
                                        || homeModel.kudos
                                        || homeModel.event
                                        || homeModel.announce
                                        || homeModel.homeEvent);
                    }

                    @Override
                    protected void onDataChanging(Boolean isLoading) {
                        // A null value is treated as not loading.
                        _loadingLayout.toggleAnimation(isLoading != null && isLoading);
                    }
                }
        };
    }

    /**
     * Drops every widget reference so the null checks skip them until the next build. Callers must
     * unsubscribe first, or the dropped widgets keep their subscriptions.
     */
    private void _clearSubscribe() {
        _postDataView = null;
        _kudosDataView = null;
        _walletDataView = null;
        _networkDataView = null;
        _timeOffDataView = null;
        _profileDataView = null;
        _birthdayDataView = null;
        _portalWidgetView = null;
        _kudosPostDataView = null;
        _eventPostDataView = null;
        _peopleOutDataView = null;
        _timeClockDataView = null;
        _taskWidgetDataView = null;
        _kudosBoardDataView = null;
        _channelWidgetHolder = null;
        _announcementDataView = null;
    }

    /**
     * Each widget is subscribed only if it exists in the current layout. The channel widget is
     * subscribed through its data info.
     */
    private void _subscribeWidgets() {
        if (_postDataView != null) _postDataView.subscribe();
        if (_kudosDataView != null) _kudosDataView.subscribe();
        if (_walletDataView != null) _walletDataView.subscribe();
        if (_networkDataView != null) _networkDataView.subscribe();
        if (_timeOffDataView != null) _timeOffDataView.subscribe();
        if (_profileDataView != null) _profileDataView.subscribe();
        if (_portalWidgetView != null) _portalWidgetView.subscribe();
        if (_birthdayDataView != null) _birthdayDataView.subscribe();
        if (_peopleOutDataView != null) _peopleOutDataView.subscribe();
        if (_timeClockDataView != null) _timeClockDataView.subscribe();
        if (_kudosPostDataView != null) _kudosPostDataView.subscribe();
        if (_eventPostDataView != null) _eventPostDataView.subscribe();
        if (_taskWidgetDataView != null) _taskWidgetDataView.subscribe();
        if (_kudosBoardDataView != null) _kudosBoardDataView.subscribe();
        if (_announcementDataView != null) _announcementDataView.subscribe();
        if (_channelWidgetHolder != null) _channelWidgetHolder.getDataInfo().subscribe();
    }

    /**
     * Mirrors the subscribe list. The channel widget's data info is disposed rather than
     * unsubscribed.
     */
    private void _unsubscribeWidgets() {
        if (_postDataView != null) _postDataView.unsubscribe();
        if (_kudosDataView != null) _kudosDataView.unsubscribe();
        if (_walletDataView != null) _walletDataView.unsubscribe();
        if (_networkDataView != null) _networkDataView.unsubscribe();
        if (_timeOffDataView != null) _timeOffDataView.unsubscribe();
        if (_profileDataView != null) _profileDataView.unsubscribe();
        if (_portalWidgetView != null) _portalWidgetView.unsubscribe();
        if (_birthdayDataView != null) _birthdayDataView.unsubscribe();
        if (_kudosPostDataView != null) _kudosPostDataView.unsubscribe();
        if (_eventPostDataView != null) _eventPostDataView.unsubscribe();
        if (_peopleOutDataView != null) _peopleOutDataView.unsubscribe();
        if (_timeClockDataView != null) _timeClockDataView.unsubscribe();
        if (_taskWidgetDataView != null) _taskWidgetDataView.unsubscribe();
        if (_kudosBoardDataView != null) _kudosBoardDataView.unsubscribe();
        if (_announcementDataView != null) _announcementDataView.unsubscribe();
        if(_channelWidgetHolder != null) _channelWidgetHolder.getDataInfo().dispose();
    }

    /**
     * Passed to the post and kudos post widgets instead of the external action itself, so the
     * action can be set or replaced after those widgets are built.
     */
    private final Action1<HomeWidgetView.WidgetActionType> _onHeaderWidgetClick = type -> {
        if (_headerWidgetAction != null) _headerWidgetAction.call(type);
    };

    /**
     * Shared by every pager-based widget. Only the scroll state callback does work.
     */
    private final ViewPager.OnPageChangeListener _onPageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
        }

        // Pull-to-refresh is disabled while any pager is dragging or settling, so a horizontal
        // swipe is not taken as a vertical refresh pull. It is re-enabled when the pager returns
        // to idle.
        @Override
        public void onPageScrollStateChanged(int state) {
            _swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
        }
    };

    /**
     * Unlike most builders here, the portal and channel views are added to the container
     * explicitly by this class.
     */
    private void _addPortalsWidget() {
        if (!drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isPortalEnabled())
            return;

        _portalWidgetView = new PortalWidgetView(_widgetContainer.getContext());
        _widgetContainer.addView(_portalWidgetView);
    }

    /**
     * Starts a channel sync before inflating so data is requested as soon as the widget exists.
     */
    private void _addChannelWidget() {
        if (!drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isWorkmatesEnabled())
            return;

        new SyncMyChannelAction(true, false).start();
        View channelView = LayoutInflater.from(_widgetContainer.getContext())
                .inflate(R.layout.view_channel_header, _widgetContainer, false);
        // The 8 dp top margin is applied only when the inflated params support margins; otherwise
        // the view is added with its layout defaults.
        ViewGroup.LayoutParams params = channelView.getLayoutParams();
        if(params instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams)params).topMargin = UIHelper.convertDpToPx(_widgetContainer, 8);
        _channelWidgetHolder = new HeaderViewHolder(channelView, null);
        _widgetContainer.addView(channelView);
    }

    /**
     * Feed-based widgets such as this one return without creating anything when the feed is
     * disabled, even if the widget list asks for them.
     */
    private void _addBirthdayWidget() {
        if (!_showFeed)
            return;

        _birthdayDataView = new BirthdayDataView(_widgetContainer);
    }

    /**
     * Hooks the header click wrapper and the shared pager listener. It reads kudos items from the
     * kudos subject, so it shows the latest feed state on creation.
     */
    private void _addKudosPostWidget() {
        if (!SettingHelper.isKudosEnabled())
            return;

        _kudosPostDataView = new KudosPostDataView(_widgetContainer, _kudosSubject.asObservable());
        _kudosPostDataView.setHeaderAction(_onHeaderWidgetClick);
        _kudosPostDataView.getViewPager().addOnPageChangeListener(_onPageChange);
    }

    private void _addEventPostWidget() {
        if (!_showFeed)
            return;

        _eventPostDataView = new EventPostDataView(_widgetContainer, _eventSubject.asObservable());
        _eventPostDataView.getViewPager().addOnPageChangeListener(_onPageChange);
    }

    private void _addPeopleOutWidget() {
        if (!SettingHelper.showPeopleOut())
            return;

        _peopleOutDataView = new PeopleOutDataView(_widgetContainer);
    }

    private void _addTimeClockWidget() {
        if (!drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isTimeClockEnabled())
            return;

        _timeClockDataView = new TimeClockDataView(_widgetContainer);
    }

    /**
     * Reads from the post subject and forwards header clicks like the kudos post widget. Its
     * action button is later toggled by the post restriction stream.
     */
    private void _addSimplePostWidget() {
        if (!_showFeed)
            return;

        _postDataView = new PostDataView(_widgetContainer, _postSubject.asObservable());
        _postDataView.setHeaderAction(_onHeaderWidgetClick);
        _postDataView.getViewPager().addOnPageChangeListener(_onPageChange);
    }

    private void _addAnnouncementWidget() {
        if (!_showFeed)
            return;

        _announcementDataView = new AnnouncementDataView(_widgetContainer, _announceSubject.asObservable());
        _announcementDataView.getViewPager().addOnPageChangeListener(_onPageChange);
    }

    /**
     * Hands over the task click listener held at build time. A listener set afterwards is not
     * passed to this widget instance.
     */
    private void _addTaskWidget(SettingsModel settingsModel) {
        if (!SettingHelper.showTask(settingsModel.tenant))
            return;

        _taskWidgetDataView = new TaskWidgetDataView(_widgetContainer);
        _taskWidgetDataView.setOnTaskViewClickListener(_onTaskViewClickListener);
    }

    private void _addWalletWidget(SettingsModel settingsModel) {
        if (!settingsModel.isKudosWithRewards())
            return;

        _walletDataView = new WalletDataView(_widgetContainer);
    }

    private void _addTimeOffWidget(SettingsModel settingsModel) {
        if (!settingsModel.isTimeOffEnabled())
            return;

        _timeOffDataView = new TimeOffDataView(_widgetContainer);
    }

    /**
     * A null tenant is treated as having no company network.
     */
    private void _addNetworkWidget(SettingsModel settingsModel) {
        if (settingsModel.tenant == null || !settingsModel.tenant.showCompanyNetwork)
            return;

        _networkDataView = new NetworkDataView(_widgetContainer);
    }

    private void _addMyKudosWidget(SettingsModel settingsModel) {
        if (!SettingHelper.hasKudos(settingsModel.tenant))
            return;

        _kudosDataView = new KudosDataView(_widgetContainer);
    }

    private void _addKudosLeaderWidget(SettingsModel settingsModel) {
        if (!SettingHelper.hasKudos(settingsModel.tenant))
            return;

        _kudosBoardDataView = new KudosBoardDataView(_widgetContainer);
    }

    /**
     * Compares the stored layout list with the new one by size and then position. For example, [1,
     * 2, 3] against [1, 2, 4] returns true, and [1, 2] against [1, 2, 3] returns true on size
     * alone.
     */
    private boolean _checkWidgetChanged(List<Integer> widgets) {
        if (_widgets.size() != widgets.size()) return true;

        // Starts at -1 so the increment at the top of the loop yields index 0 for the first item.
        int index = -1;
        for (Integer item : _widgets) {
            index++;
            Integer newItem = widgets.get(index);
            // Null entries on either side are not treated as a change
            if (item != null && newItem != null && item.intValue() != newItem.intValue())
                return true;
        }

        return false;
    }

    /**
     * Builds widgets from settings. The subscribe argument says whether newly created widgets
     * should be subscribed here or left for the caller.
     */
    private void _updateWidgetView(SettingsModel settingsModel, boolean subscribe) {
        // Returns early before the view has been inflated, since there is no container to build
        // into yet.
        if(_widgetContainer == null)
            return;

        // A non-empty container means some layout was already built, on this pass or an earlier
        // one.
        boolean haveWidget = _widgetContainer.getChildCount() > 0;

        // Kudos tenants get a fixed layout built once into an empty container. Later setting
        // changes do not rebuild it, and the widgets are not subscribed here even when subscribe
        // is true.
        if(_isKudos) {
            if (!haveWidget) {
                _addTaskWidget(settingsModel);
                _addKudosPostWidget();
                _addWalletWidget(settingsModel);
                _addMyKudosWidget(settingsModel);
                _addKudosLeaderWidget(settingsModel);
                _addNetworkWidget(settingsModel);
            }
        } else {
            // An empty or null configured list falls back to the default layout, but only when the
            // container is still empty. Once built, the default layout is left as it is.
            List<Integer> widgets = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getWidgets();
            boolean isEmpty = drataren.workmates.shared.utilities.CollectionHelper.isEmpty(widgets);

            if(isEmpty && !haveWidget) {
                _addPeopleOutWidget();
                _addTimeClockWidget();
                _addAnnouncementWidget();
                _addTaskWidget(settingsModel);
                _addTimeOffWidget(settingsModel);
                _addKudosPostWidget();
                _addSimplePostWidget();
                _addEventPostWidget();
                _addBirthdayWidget();
                _addNetworkWidget(settingsModel);
            }
            else if(!isEmpty) {
                // Because the default layout never fills the stored list, the first non-empty
                // configured list differs in size and forces a rebuild.
                boolean isChanged = _checkWidgetChanged(widgets);
                // An unchanged list over an existing layout returns here, skipping the container
                // visibility call at the end.
                if(haveWidget && !isChanged) {
                    return;
                }

                // Order matters: old widgets are unsubscribed before their references are dropped
                // and their views removed, so no subscription outlives its view.
                _unsubscribeWidgets();
                _clearSubscribe();
                _widgetContainer.removeAllViews();
                // Widgets are created in the configured order. A type repeated in the list builds
                // that widget again and the field keeps only the last one. A type with no matching
                // branch is skipped.
                for (Integer type : widgets) {
                    if (type == WidgetType.WHO_IS_OUT.getType()) _addPeopleOutWidget();
                    if (type == WidgetType.ANNOUNCEMENT_AND_ADVOCACY.getType()) _addAnnouncementWidget();
                    if (type == WidgetType.MY_ASSIGNED_TASKS.getType()) _addTaskWidget(settingsModel);
                    if (type == WidgetType.TIME_OFF.getType()) _addTimeOffWidget(settingsModel);
                    if (type == WidgetType.KUDOS_POST.getType()) _addKudosPostWidget();
                    if (type == WidgetType.LATEST_POST.getType()) _addSimplePostWidget();
                    if (type == WidgetType.COMPANY_EVENTS.getType()) _addEventPostWidget();
                    if (type == WidgetType.BIRTHDAYS_AND_ANNIVERSARIES.getType()) _addBirthdayWidget();
                    if (type == WidgetType.MANAGER_AND_DIRECT_REPORT.getType()) _addNetworkWidget(settingsModel);
                    if (type == WidgetType.YOUR_PROFILE.getType()) _addProfileWidget();
                    if (type == WidgetType.TIME_CLOCK.getType()) _addTimeClockWidget();
                    if (type == WidgetType.MY_WALLET.getType()) _addWalletWidget(settingsModel);
                    if (type == WidgetType.MY_KUDOS.getType()) _addMyKudosWidget(settingsModel);
                    if (type == WidgetType.KUDOS_LEADER_BOARD.getType()) _addKudosLeaderWidget(settingsModel);
                    if (type == WidgetType.PORTALS.getType()) _addPortalsWidget();
                    if (type == WidgetType.CHANNELS.getType()) _addChannelWidget();
                }

                // Stores the list only after a successful rebuild, so the next comparison is
                // against what is actually laid out.
                _widgets.clear();
                _widgets.addAll(widgets);

                // When false, the caller is expected to subscribe the new widgets itself, as the
                // resume callback does.
                if(subscribe)
                    _subscribeWidgets();
            }
        }

        // Shows the container after every build path that does not return early.
        ShareHelper.INSTANCE.visibleView(_widgetContainer, true);
    }

    /**
     * Has no settings gate, unlike the other builders; it is created whenever the configured list
     * contains it.
     */
    private void _addProfileWidget() {
        _profileDataView = new ProfileDataView(_widgetContainer);
    }

    /**
     * Safe to call before the view exists. The count is kept and applied when the header is first
     * set up.
     */
    public void updateNotificationBadge(int newCount) {
        _notificationCount = newCount;
        if (_headerView != null) _headerView.updateBadge(newCount);
    }

    /**
     * Takes effect for later header clicks on existing widgets, because the widgets hold the
     * forwarding wrapper rather than this action.
     */
    public void setHeaderWidgetAction(Action1<HomeWidgetView.WidgetActionType> action) {
        _headerWidgetAction = action;
    }

    /**
     * Must be set before the task widget is built, since the listener is copied into that widget
     * only at creation.
     */
    public void setOnTaskViewClickListener(Action2<FilterOption, ApplicationType> action) {
        _onTaskViewClickListener = action;
    }
}
