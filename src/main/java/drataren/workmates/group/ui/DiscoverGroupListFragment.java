/*
 * Shows the discover list of channels as groups, combining store data with the user's current
 * filter and driving the refresh spinner, the empty, empty-search and no-internet views, and the
 * create button. On resume it subscribes to the discover-channel store, pushing each converted
 * list into _groupSource. It also watches the dispatcher for SyncDiscoverChannelAction events to
 * stop the spinner and loading indicator. Pause disposes both subscriptions. The list data view
 * filters _groupSource against _obsFilter, and its callbacks share _isOnline, _isListEmpty and
 * _hasFilter with the network subscriber and onFilter, so each side can recompute view visibility
 * from the other's latest state.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.framework.database.Dispatcher;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.store.SyncDiscoverGroupAction;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.kotlin.channel.action.SyncDiscoverChannelAction;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.AutoHideKeyboardRecyclerView;
import drataren.workmates.shared.ui.scrolling.DetectScrollRecyclerView;
import drataren.workmates.shared.ui.scrolling.IDetectScrollRecyclerView;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class DiscoverGroupListFragment extends HomeFragment implements IGroupFilter, IDetectScrollRecyclerView {
    /**
     * Starts true so the no-internet view stays hidden until the first network state arrives; that
     * view shows only when offline and the list is empty.
     */
    private boolean _isOnline = true;
    /**
     * Last emptiness seen by onDataChanged, read by the network subscriber so a network change can
     * toggle the no-internet view without a new list.
     */
    private boolean _isListEmpty;
    /**
     * True only for the first sync: onSyncData passes it and then clears it, so later automatic
     * syncs are not refreshes, while pull-to-refresh always passes true.
     */
    private boolean _isRefresh = true;
    /**
     * Read from settings when the view is created; false hides the FAB and turns off its scroll
     * animation through allowScrollChanged.
     */
    private boolean _showActionButton;
    /**
     * Set by onFilter before the new filter is pushed, so onDataChanged chooses between the empty
     * view and the empty-search view by it.
     */
    private boolean _hasFilter;

    private Action0 _onCreateGroupClick;

    private SwipeRefreshLayout _swipeRefreshLayout;

    private ListDataView<GroupUIModel> _listGroupDataView;
    private GroupListAdapter _adapter;
    private FloatingActionButton _fabCreateGroup;

    /**
     * Seeded with an empty GroupFilter so combineLatest can emit as soon as the first group list
     * arrives, without waiting for a user filter.
     */
    private BehaviorSubject<GroupFilter> _filterSource = BehaviorSubject.create(new GroupFilter());
    /**
     * Has no initial value, so the filtered list emits nothing until the store delivers its first
     * list.
     */
    private final BehaviorSubject<List<GroupUIModel>> _groupSource = BehaviorSubject.create();
    private Observable<GroupFilter> _obsFilter = _filterSource.asObservable();

    /**
     * Created on resume and disposed on pause, so each resume cycle holds at most one subscription
     * of each kind.
     */
    private Disposable _actionDisposable;
    private Disposable _channelDisposable;

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // The null checks let pause run even when no subscription exists; nulling the fields keeps
        // a later pause from disposing twice.
        lifeCycle.addOnPause(() -> {
            if (_channelDisposable != null) {
                _channelDisposable.dispose();
            }
            _channelDisposable = null;

            if (_actionDisposable != null) {
                _actionDisposable.dispose();
            }
            _actionDisposable = null;
        });

        lifeCycle.addOnResume(() -> {
            new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadDiscover()).start();

            // Each store emission is converted by GroupHelper.toGroups and pushed into
            // _groupSource, which feeds the list's combined data source.
            _channelDisposable = ShareHelper.INSTANCE.obsStore(ChannelHelper.INSTANCE.obsDiscoverChannels(), (data) -> {
                _groupSource.onNext(GroupHelper.toGroups(data));
            });

            // Filters the dispatcher stream on a new thread and switches to the main thread before
            // touching views; every SyncDiscoverChannelAction event stops the spinner and hides
            // the loading indicator, and errors go to LogHelper.
            _actionDisposable = Dispatcher.Companion.getActionSubject()
                    .subscribeOn(Schedulers.newThread())
                    .filter(event -> event != null && event.getAction() instanceof SyncDiscoverChannelAction)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> {
                        _swipeRefreshLayout.setRefreshing(false);
                        _listGroupDataView.hideLoadingIndicator();
                    }, LogHelper.INSTANCE::error);
        });
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.discover_group_list_fragment, container, false);

        _showActionButton = SettingStore.instance.isChannelEnabled();

        _swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        AutoHideKeyboardRecyclerView discoverGroupLst = rootView.findViewById(R.id.disCoverGroupLst);

        //add space for items
        discoverGroupLst.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(rootView, 12)));
        ((SimpleItemAnimator) discoverGroupLst.getItemAnimator()).setSupportsChangeAnimations(false);

        // These views are captured by the data view callbacks below rather than stored in fields.
        View emptyView = rootView.findViewById(R.id.emptyView);
        TextView txtMain = rootView.findViewById(R.id.txtMain);
        txtMain.setText(getString(R.string.discover_group_empty_msg));
        TextView txtSub = rootView.findViewById(R.id.txtSub);
        txtSub.setText(buildCreateGroupText());
        txtSub.setOnTouchListener(UIHelper.customTouchForMentionSpan);
        View emptySearchResultView = rootView.findViewById(R.id.groupEmptySearchResult);
        View noInternetView = rootView.findViewById(R.id.noInternetView);
        // Returning true consumes every touch, so the overlay blocks interaction with the list
        // under it.
        noInternetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        _adapter = new GroupListAdapter(false, new Action1<GroupUIModel>() {
            @Override
            public void call(GroupUIModel item) {
                // A detached fragment has no context, so the tap is dropped; otherwise it logs
                // analytics, hides the keyboard and opens the channel detail for the tapped group.
                Context context = getContext();
                if (context == null) {
                    return;
                }
                new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadChannelDetailFromDiscover()).start();
                UIHelper.hideKeyboard(emptySearchResultView);
                ChannelDetailActivity.startActivity(context, item.group.getId());
            }
        }) {
            @Override
            protected int onSort(GroupUIModel model1, GroupUIModel model2) {
                // Orders by localized name and breaks ties by id, so two groups both named
                // "Design" with ids "a1" and "b2" always come out a1 then b2.
                int result = LocalizeUtil.compare(model1.group.name, model2.group.name);
                if (result == 0) {
                    result = LocalizeUtil.compare(model1.group.id, model2.group.id);
                }
                return result;
            }
        };

        _listGroupDataView = new ListDataView<GroupUIModel>((LoadingIndicator) rootView.findViewById(R.id.loadingIndicator),
                discoverGroupLst, _adapter) {
            @Override
            protected ActionBase onSyncData() {
                // Starts the sync itself and returns null, so no action object is handed back.
                new SyncDiscoverChannelAction(_isRefresh).start();
                _isRefresh = false;
                return null;
            }

            @Override
            protected Observable<Collection<GroupUIModel>> createDataSource() {
                // Re-emits whenever either the list or the filter changes, so typing a new filter
                // re-filters the last list; a null list yields an empty result, and each item is
                // kept when GroupHelper.filterChannel accepts it.
                return Observable.combineLatest(_groupSource.asObservable(), _obsFilter, (list, filter) -> {
                    List<GroupUIModel> result = new ArrayList<>();
                    if (list == null) {
                        return result;
                    }

                    for (GroupUIModel item : list) {
                        if (GroupHelper.filterChannel(item, filter)) {
                            result.add(item);
                        }
                    }
                    return result;
                });
            }

            @Override
            protected void onDataChanged(Collection<GroupUIModel> newItems) {
                boolean isEmpty = CollectionHelper.isEmpty(newItems);
                _isListEmpty = isEmpty;
                // The empty view shows only when the list is empty, no filter is set and the
                // loading indicator is hidden, so it does not show while the first sync is still
                // loading.
                noInternetView.setVisibility(!_isOnline && isEmpty ? View.VISIBLE : View.GONE);
                emptySearchResultView.setVisibility(isEmpty && _hasFilter ? View.VISIBLE : View.GONE);
                ///show emptyView after sync data done
                emptyView.setVisibility(loadingIndicator.isShow() || _hasFilter || !isEmpty ? View.GONE : View.VISIBLE);
            }

            @Override
            protected void onActionExecuted(ActionBase actionBase, Throwable error) {
                // For SyncDiscoverGroupAction the empty view appears only when loading is hidden,
                // the adapter has no filter text and the action reports an empty result.
                super.onActionExecuted(actionBase, error);
                ///Show emptyView in case: Don't have data for sure.
                if (actionBase instanceof SyncDiscoverGroupAction) {
                    emptyView.setVisibility(!loadingIndicator.isShow()
                            && StringHelper.isEmpty(_adapter.getFilterValue())
                            && ((SyncDiscoverGroupAction) actionBase).isEmptyResult() ? View.VISIBLE : View.GONE);
                }
            }
        };

        RecyclerView recyclerView = _listGroupDataView.getRecyclerView();
        if (recyclerView != null) {
            // The scroll listener calls allowScrollChanged and scrollChanged below to slide the
            // FAB away on scroll, using the FAB height from UIHelper.
            recyclerView.addOnScrollListener(new DetectScrollRecyclerView(UIHelper.getScrollFABHeight(rootView), this));
        }

        // Pull-to-refresh always forces a refresh sync; the spinner is stopped by the dispatcher
        // subscription or the action lifecycle subscriber.
        _swipeRefreshLayout.setOnRefreshListener(() -> new SyncDiscoverChannelAction(true).start());
        _swipeRefreshLayout.setProgressViewOffset(false, 0, UIHelper.convertDpToPx(getResources(), 56));

        _fabCreateGroup = rootView.findViewById(R.id.fab);
        // With channels disabled the FAB is hidden and gets no click listener; otherwise a tap
        // opens the create-channel screen.
        if (!_showActionButton) {
            _fabCreateGroup.hide();
        } else {
            _fabCreateGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupHelper.openCreateChannel(getContext());
                }
            });
        }

        return rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Three subscriptions: network state, the action lifecycle stream, and the list data view
        // itself.
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        _isOnline = isOnline;
                        // The no-internet view is looked up from the current root each time, and
                        // the step is skipped when the view has not been created.
                        View root = getView();
                        View noInternetView = root != null ? root.findViewById(R.id.noInternetView) : null;
                        if (noInternetView != null) {
                            noInternetView.setVisibility(!_isOnline && _isListEmpty ? View.VISIBLE : View.GONE);
                        }
                    }
                },
                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent actionEvent) {
                        // The null check keeps a null event from reaching the instanceof test;
                        // only SyncDiscoverGroupAction events stop the spinner.
                        if ((actionEvent != null ? actionEvent.action : null) instanceof SyncDiscoverGroupAction) {
                            _swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },
                _listGroupDataView
        };
    }

    //region View builder
    private CharSequence buildCreateGroupText() {
        //Check Hr Admin
        if (AuthenticationStore.getUser().securityRole != SecurityRoleType.HrAdmin) {
            // Users whose role is not HrAdmin get the recommendation text; HR admins get the
            // prompt to create one now.
            return getString(R.string.recommend_create_group_non_hr_admin);
        }
        return getString(R.string.Why_do_not_you_create_one_now);
    }
    //endregion

    //region Filter Channel
    @Override
    public void onFilter(GroupFilter filter) {
        ///Get name filter to show empty search view
        _hasFilter = filter != null && filter.hasFilter();
        // A null filter sets _hasFilter to false; the push makes combineLatest re-filter the
        // current list at once.
        _filterSource.onNext(filter);
    }
    //endregion

    //region IDetectScrollRecyclerView
    @Override
    public boolean allowScrollChanged() {
        // The FAB scroll animation runs only when the create button is enabled.
        return _showActionButton;
    }

    @Override
    public void scrollChanged(boolean show) {
        AnimationHelper.animateScrollFAB(_fabCreateGroup, show);
    }

    public void setOnCreateGroupAction(Action0 redirectUserAction) {
        _onCreateGroupClick = redirectUserAction;
    }
    //endregion
}
