/*
 * Shows the user's channels as a swipe-to-refresh list: either all of them, narrowed by a
 * GroupFilter, or, when the fragment arguments mark it as favorite, only the favorited ones in the
 * order of the favorites list. Channel data flows in through _groupSource, favorites through
 * _favoriteSource and filters through _filterSource, and the ListDataView combines these subjects
 * into the adapter and switches the empty, no-result and offline views. Resume subscribes store
 * feeds into the subjects and pause disposes them, while start and stop manage a Dispatcher
 * subscription that clears the refresh spinner once the matching sync action is dispatched. The
 * lifecycle callbacks and setupSubscribers use views that onCreateContentView assigns.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.Dispatcher;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.favorite.action.SyncFavoriteChannelAction;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.notification.store.NotificationStore;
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
import rx.subjects.BehaviorSubject;

public class MyGroupsListFragment extends HomeFragment implements IGroupFilter, IDetectScrollRecyclerView {
  private GroupListAdapter _adapter;
  private ListDataView<GroupUIModel> _listGroupDataView;
  private SwipeRefreshLayout _swipeRefreshLayout;
  private View _emptyView;
  /**
   * Set by onFilter; when true, an empty list shows the no-search-result view instead of the
   * general empty view.
   */
  private boolean _hasFilter;
  /**
   * Starts true so the offline overlay stays hidden until the network state subscriber reports a
   * disconnect.
   */
  private boolean _isOnline = true;
  /**
   * Cached by onDataChanged so the network subscriber can decide the offline overlay without
   * re-reading the list.
   */
  private boolean _isListEmpty;
  private Action0 _onDiscoverClick;
  private boolean _showActionButton;
  private boolean _isFavorite;
  private FloatingActionButton _fabCreateGroup;
  private ImageView _imgGroupEmpty;

  /**
   * Seeded with an empty GroupFilter so the non-favorite combineLatest can emit as soon as groups
   * arrive, without waiting for a first onFilter call.
   */
  private final BehaviorSubject<GroupFilter> _filterSource = BehaviorSubject.create(new GroupFilter());
  private final Observable<GroupFilter> _obsFilter = _filterSource.asObservable();
  /**
   * Has no initial value, so in favorite mode the list emits nothing until the ChannelStore has
   * pushed a state.
   */
  private final BehaviorSubject<List<String>> _favoriteSource = BehaviorSubject.create();
  private final Observable<List<String>> _obsFavorite = _favoriteSource.asObservable();
  /**
   * Holds the latest channel list already converted to GroupUIModels and replays it to whoever
   * subscribes later.
   */
  private final BehaviorSubject<List<GroupUIModel>> _groupSource = BehaviorSubject.create();
  private Disposable _actionDisposable;
  private Disposable _favoriteDisposable;
  private Disposable _channelDisposable;

  @Override
  protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
    super.attachedLifeCycle(lifeCycle);
    // Pause disposes the store subscriptions and nulls them, so the next resume creates fresh ones
    // instead of stacking duplicates.
    lifeCycle.addOnPause(() -> {
      if (_favoriteDisposable != null) _favoriteDisposable.dispose();
      if (_channelDisposable != null) _channelDisposable.dispose();
      _favoriteDisposable = null;
      _channelDisposable = null;
    });
    lifeCycle.addOnResume(() -> {
      // Only the non-favorite mode logs analytics; favorite mode instead feeds the store's
      // favorite ids into _favoriteSource.
      if (!_isFavorite) {
        new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadMyChannel()).start();
      } else {
        ChannelStore store = StoreFactory.INSTANCE.getStore(ChannelStore.class);
        if (store != null){
          _favoriteDisposable = ShareHelper.INSTANCE.obsStore(store.obsState(), state -> {
            // Null states are skipped, so this path never pushes null into _favoriteSource.
            if (state != null) _favoriteSource.onNext(state.getFavorites());
          });
        }
      }
      // Both modes need the channel list; favorite mode only picks entries out of it.
      _channelDisposable = ShareHelper.INSTANCE.obsStore(ChannelHelper.INSTANCE.obsMyChannels(null,null), channels -> {
        _groupSource.onNext(GroupHelper.toGroups(channels));
      });
    });
    // Stop pairs with start: the Dispatcher subscription lives between them.
    lifeCycle.addOnStop(() -> {
      if (_actionDisposable != null) _actionDisposable.dispose();
      _actionDisposable = null;
    });
    lifeCycle.addOnStart(() -> {
      // Clears any spinner left running from before the fragment went to the background.
      _swipeRefreshLayout.setRefreshing(false);

      // Each mode waits for its own sync action, matching the action that onSyncData and the
      // refresh listener start.
      if (_isFavorite) {
        _actionDisposable = Dispatcher.Companion.getActionSubject()
                .subscribeOn(Schedulers.newThread())
                .filter(actionEvent -> actionEvent != null && actionEvent.getAction() instanceof SyncFavoriteChannelAction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ae -> {
                  // Seeing the sync action dispatched ends both the pull-to-refresh spinner and
                  // the initial loading indicator.
                  _swipeRefreshLayout.setRefreshing(false);
                  _listGroupDataView.hideLoadingIndicator();
                }, LogHelper.INSTANCE::error);
      } else {
        _actionDisposable = Dispatcher.Companion.getActionSubject()
                .subscribeOn(Schedulers.newThread())
                .filter(actionEvent -> actionEvent != null && actionEvent.getAction() instanceof SyncMyChannelAction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ae -> {
                  _swipeRefreshLayout.setRefreshing(false);
                  _listGroupDataView.hideLoadingIndicator();
                }, LogHelper.INSTANCE::error);
      }
    });
  }

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.my_group_list_fragment, container, false);

    DataParams parameters = ActivityHelper.INSTANCE.getSerializable(getArguments());
    // Missing arguments or missing DataParams fall back to the non-favorite mode.
    _isFavorite = parameters != null && parameters.isFavorite();
    _showActionButton = SettingStore.instance.isChannelEnabled();

    _swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    AutoHideKeyboardRecyclerView groupList = rootView.findViewById(R.id.groupLst);
    groupList.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(rootView, 8)));
    ((SimpleItemAnimator) groupList.getItemAnimator()).setSupportsChangeAnimations(false);
    // Adds 12dp of top padding when the channel bar is hidden.
    if (!UIHelper.showChannelBar()) {
      groupList.setPadding(groupList.getPaddingLeft(),
          UIHelper.convertDpToPx(groupList, 12),
          groupList.getPaddingRight(),
          groupList.getPaddingBottom());
    }

    _emptyView = rootView.findViewById(R.id.emptyView);
    _imgGroupEmpty = rootView.findViewById(R.id.imgGroupEmpty);
    TextView txtMain = rootView.findViewById(R.id.txtMain);
    txtMain.setText(getString(R.string.not_join_any_group));
    TextView txtSub = rootView.findViewById(R.id.txtSub);
    txtSub.setText(buildDiscoverText());
    txtSub.setOnTouchListener(UIHelper.customTouchForMentionSpan);
    View emptySearchResultView = rootView.findViewById(R.id.groupEmptySearchResult);

    //No internet
    View noInternetView = rootView.findViewById(R.id.noInternetView);
    // Consumes every touch so the list beneath cannot be used while the offline overlay is
    // visible.
    noInternetView.setOnTouchListener((v, event) -> true);

    //List of group
    _adapter = new GroupListAdapter(true, channelUI -> {
      Context context = getContext();
      // The context is null once the fragment is detached; the click is then ignored.
      if (context == null) return;
      UIHelper.hideKeyboard(emptySearchResultView);
      new AnalyticAction(AnalyticType.Channels, LocalizeUtil.localize.loadChannelDetailFromMyChannel()).start();
      ChannelDetailActivity.startActivity(context, channelUI.group.getId());
    }) {
      @Override
      protected int onSort(GroupUIModel item1, GroupUIModel item2) {
        // Favorite mode reports every pair as equal, so neither the company-feed rule nor the
        // default comparison applies there.
        if(_isFavorite) return  0;
        // The company feed is pinned first: -1 when item1 is it, 1 when only item2 is it.
        if (GroupHelper.isCompanyFeed(item1.group.id))
          return -1;
        if (GroupHelper.isCompanyFeed(item2.group.id))
          return 1;

        return super.onSort(item1, item2);
      }
    };
    RecyclerView.ItemAnimator itemAnimator = groupList.getItemAnimator();
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }
    _listGroupDataView = new ListDataView<GroupUIModel>(rootView.findViewById(R.id.loadingIndicator),
            groupList, _adapter) {
      @Override
      protected ActionBase onSyncData() {
        // Starts the sync and returns null; completion is watched through the Dispatcher
        // subscription set up on start.
        if(!_isFavorite) new SyncMyChannelAction(true, false).start();
        else new SyncFavoriteChannelAction().start();
        return null;
      }

      @Override
      protected Observable<Collection<GroupUIModel>> createDataSource() {
        if (_isFavorite) {
          // Rebuilds the list whenever either the channels or the favorite ids change, following
          // the favorites order.
          return Observable.combineLatest(_groupSource.asObservable(), _obsFavorite, (groups, favorites) -> {
            List<GroupUIModel> result = new ArrayList<>();
            if (groups != null && favorites != null) {
              // Indexes channels by id; with duplicate ids the later entry wins.
              Map<String, GroupUIModel> map = new HashMap<>();
              for (GroupUIModel groupUIModel : groups) {
                map.put(groupUIModel.group.id, groupUIModel);
              }
              for (String id : favorites) {
                GroupUIModel groupUIModel;
                // A null favorite id is looked up as the company id. For example, channels [A, B,
                // C], favorites [C, null, X] and company id A give [C, A]; X has no channel and is
                // dropped.
                if (id != null) groupUIModel = map.get(id);
                else  groupUIModel = map.get(GroupHelper.getCompanyId());
                if (groupUIModel != null) result.add(groupUIModel);
              }
            }
            return result;
          });
        }
        // Keeps only channels that GroupHelper.filterChannel accepts for the latest filter; a null
        // channel list yields an empty result.
        return Observable.combineLatest(_groupSource.asObservable(), _obsFilter, (groups, filter) -> {
          List<GroupUIModel> result = new ArrayList<>();
          if (groups == null) return result;
          for (GroupUIModel groupUIModel : groups) {
            if (GroupHelper.filterChannel(groupUIModel, filter)) {
              result.add(groupUIModel);
            }
          }
          return result;
        });
      }

      @Override
      protected void onDataChanged(Collection<GroupUIModel> groups) {
        if (_isFavorite) {
          checkScrollToTop();
        }
        boolean isEmpty = CollectionHelper.isEmpty(groups);
        _isListEmpty = isEmpty;
        // For example, offline with no rows shows the overlay, while offline with rows hides it.
        noInternetView.setVisibility(_isOnline == false && isEmpty ? View.VISIBLE : View.GONE);
        // The empty view appears only when nothing is loading, no filter is active and the list is
        // empty; an empty filtered list shows the no-result view instead.
        emptySearchResultView.setVisibility(isEmpty && _hasFilter ? View.VISIBLE : View.GONE);
        _emptyView.setVisibility(loadingIndicator.isShow() || _hasFilter
                || !isEmpty ? View.GONE : View.VISIBLE);
      }

      @Override
      protected void onActionExecuted(ActionBase action, Throwable e) {
        super.onActionExecuted(action, e);
        // Reacts only to SyncMyGroupAction, showing the empty view when that sync returned nothing
        // and the adapter has no filter text.
        if (action instanceof SyncMyGroupAction) {
          _emptyView.setVisibility(!loadingIndicator.isShow() && StringHelper.isEmpty(_adapter.getFilterValue())
                  && ((SyncMyGroupAction) action).isEmptyResult() ? View.VISIBLE : View.GONE);
        }
      }
    };

    RecyclerView recyclerView = _listGroupDataView.getRecyclerView();
    if (recyclerView != null) {
      // Scroll direction drives scrollChanged, which shows or hides the create button.
      recyclerView.addOnScrollListener(new DetectScrollRecyclerView(UIHelper.getScrollFABHeight(rootView), this));
    }

    if (_isFavorite) {
      txtMain.setText(getString(R.string.No_favorited_channel));
      txtSub.setText(getString(R.string.You_have_not_added_any_channels));
    }

    // A manual refresh passes true as the second argument, whereas onSyncData passes false.
    _swipeRefreshLayout.setOnRefreshListener(() -> {
      if(!_isFavorite) new SyncMyChannelAction(true, true).start();
      else new SyncFavoriteChannelAction().start();
    });
    _swipeRefreshLayout.setProgressViewOffset(false, 0, UIHelper.convertDpToPx(getResources(), 52));
    _fabCreateGroup = rootView.findViewById(R.id.fab);
    // The create button is hidden when channels are disabled in settings and always in favorite
    // mode.
    if (!_showActionButton || _isFavorite) _fabCreateGroup.hide();
    else {
      _fabCreateGroup.setOnClickListener(v -> GroupHelper.openCreateChannel(getContext()));
    }
    return rootView;
  }

  @Override
  protected SubscriptionInfo[] setupSubscribers() {
    // The list, the network state and the action lifecycle are subscribed together.
    return new SubscriptionInfo[]{
        _listGroupDataView,
        new SubscriptionInfo<Boolean>() {
          @Override
          protected Observable<Boolean> createDataSource() {
            return drataren.android.redux.stores.StoreFactory.get(NotificationStore.class).networkState;
          }

          @Override
          protected void onDataChanging(Boolean isConnected) {
            // Offline only shows the overlay when the last list was empty, mirroring
            // onDataChanged.
            _isOnline = isConnected;
            View root = getView();
            View noInternetView = root != null ? root.findViewById(R.id.noInternetView) : null;
            if (noInternetView != null) {
              noInternetView.setVisibility(!_isOnline && _isListEmpty ? View.VISIBLE : View.GONE);
            }
          }
        },
        new SubscriptionInfo<drataren.android.redux.eventStore.ActionEvent>() {
          @Override
          protected Observable<drataren.android.redux.eventStore.ActionEvent> createDataSource() {
            return drataren.android.redux.eventStore.ActionEvent.actionLifecycle;
          }

          @Override
          protected void onDataChanging(drataren.android.redux.eventStore.ActionEvent actionEvent) {
            // Any SyncMyGroupAction lifecycle event stops the pull-to-refresh spinner.
            if ((actionEvent != null ? actionEvent.action : null) instanceof SyncMyGroupAction) {
              _swipeRefreshLayout.setRefreshing(false);
            }
          }
        }
    };
  }

  /**
   * Formats the localized first part with null arguments into styled text for the empty view's
   * subtitle.
   */
  private Spanned buildDiscoverText() {
    String firstPart = getString(R.string.recommend_discover_first_part);
    return LocalizeHelper.INSTANCE.format(firstPart, null);
  }

  /**
   * Stores the callback in _onDiscoverClick.
   */
  public void setOnDiscoverAction(Action0 action) {
    _onDiscoverClick = action;
  }

  @Override
  public void scrollChanged(boolean show) {
    AnimationHelper.animateScrollFAB(_fabCreateGroup, show);
  }

  @Override
  public boolean allowScrollChanged() {
    // Scroll animation is allowed only when the create button is visible, matching the hide rule
    // in onCreateContentView.
    return _showActionButton && !_isFavorite;
  }

  @Override
  public void onFilter(GroupFilter filter) {
    // Records whether a real filter is active for the empty-view rules, then pushes the filter so
    // the non-favorite list is recomputed.
    _hasFilter = filter != null && filter.hasFilter();
    _filterSource.onNext(filter);
  }
}
