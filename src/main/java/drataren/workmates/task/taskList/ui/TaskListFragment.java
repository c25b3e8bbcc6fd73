/*
 * Drives the task list screen: a paged list of tasks, a filter bar with a status spinner,
 * due-date, approval, my-tasks, application and reset controls, and a header search box. Every
 * filter control changes the one shared _currentFilter in place, pushes it into _searchValueSource
 * through _executeFilterAction and starts a SyncTaskListAction. The paging view turns TaskUISource
 * states for that subject into rows and picks which list, empty, offline or no-result view is
 * visible. The subscribers from setupSubscribers react to network state, action errors, store
 * loading flags, status counts and application checkbox events. The application dialog edits a
 * draft set, _tempAppTypes, which reaches the filter only when Apply is pressed.
 */
package drataren.workmates.task.taskList.ui;

import android.animation.Animator;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.disposables.Disposable;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.OnErrorActionEvent;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.home.ui.HomeHeaderView;
import drataren.workmates.kotlin.home.store.HomeStore;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.AutoHideKeyboardRecyclerView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.business.FilterOption;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.action.SyncTaskListAction;
import drataren.workmates.task.taskList.models.FilterValue;
import drataren.workmates.task.taskList.models.SyncTaskListParam;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.TaskUIState;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.store.TaskApplicationStore;
import drataren.workmates.task.taskList.store.TaskStore;
import drataren.workmates.task.taskList.store.TaskUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Resume and pause are paired: the incomplete-count subscription and the keyboard layout listener
 * are attached on resume and removed on pause, so neither runs while the screen is in the
 * background.
 */
public class TaskListFragment extends HomeFragment {
    private View _rootView;
    private HomeHeaderView _headerView;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private AutoHideKeyboardRecyclerView _recyclerView;
    private ViewGroup _noInternetConnection, _taskEmptyState;
    private View _noResultView, _popupSpinnerBackground;
    private TextView _taskNoResultText, _textViewEmptyState;
    private LinearLayout _filterBar, _filterOfflineMessage;
    private RadioButton _rdoNone, _rdoDueSoon, _rdoPastDue;
    private TextView _textFilterDueSoon, _textFilterApproval, _textFilterMyTasks, _textFilterApplication, _textFilterReset;
    private TextView _textApplyFilter, _textCancelFilter, _textClearFilter;
    private Dialog _appFilterDialog, _dueSoonFilterDialog;
    private CheckBox _chBoxAppPeople, _chBoxAppOnBoard, _chBoxAppKudos, _chBoxAppTimeOff;
    private CheckBox _chBoxAppBenefits, _chBoxAppAssets, _chBoxAppOffBoard, _chBoxAppPE;
    /**
     * Status dropdown whose open/close callback fades the dim background view in and out.
     */
    private TaskSpinner _taskFilterSpinner;
    private TaskFilterAdapter _taskFilterAdapter;
    /**
     * Paging list view built in onCreateContentView; it also appears first in the subscriber array
     * so its data source is managed with the others.
     */
    private PagingDataView<TaskUIModel> _listDataView;
    /**
     * Subscription to HomeStore that feeds incompleteTaskCountSource; it exists only between
     * resume and pause and is null otherwise.
     */
    private Disposable _incompleteTaskCountDisposable;
    private LoadingIndicator _loadingIndicatorFooter;
    private LoadingLayout _loadingLayout, _placeHolderView;
    /**
     * _showKeyboard records whether the last layout pass saw the soft keyboard open, so the search
     * analytic fires once when it closes. _isResume gates updateFilter so it does nothing while
     * the screen is paused.
     */
    private boolean _showKeyboard, _isResume;
    /**
     * Latest filter pushed by _executeFilterAction. Being a BehaviorSubject, it replays the last
     * filter to late subscribers such as the data source and the filter-bar subscriber.
     */
    private BehaviorSubject<FilterValue> _searchValueSource = BehaviorSubject.create();
    /**
     * Emits an application each time its checkbox or row in the application dialog is tapped; the
     * subscriber toggles it in the draft set.
     */
    private PublishSubject<ApplicationType> _appCheckBoxSource = PublishSubject.create();
    /**
     * Emits one application that should become the only checked entry in the dialog, as when the
     * screen is opened for a given app.
     */
    private PublishSubject<ApplicationType> _appSelectedSource = PublishSubject.create();
    /**
     * Draft of the application selection while the dialog is open. Apply copies it into
     * _currentFilter.appTypes, Cancel resets it from there, and Clear empties only the draft.
     */
    private ImmutableSet<ApplicationType> _tempAppTypes = new ImmutableSet<>();
    /**
     * The single mutable filter shared by every handler. Handlers change its fields and then emit
     * this same object again, so every emission on _searchValueSource refers to the same instance.
     */
    private FilterValue _currentFilter = new FilterValue("", TaskStatus.CURRENT.toString(), false, false, new ImmutableSet<>());

    /**
     * Count of incomplete tasks from HomeStore, combined with the task status map to label the
     * Current entry of the status spinner.
     */
    private final BehaviorSubject<Integer> incompleteTaskCountSource = BehaviorSubject.create();

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // The count subscription is made on each resume and fed into a subject that outlives it,
        // so the spinner's combineLatest keeps working across pause and resume.
        lifeCycle.addOnResume(() -> {
            _isResume = true;

            HomeStore homeStore = StoreFactory.INSTANCE.getStore(HomeStore.class);
            // When no HomeStore is registered, no count is published, and the status spinner's
            // combineLatest cannot emit until a count arrives.
            if (homeStore != null) {
                _incompleteTaskCountDisposable = ShareHelper.INSTANCE.obsBGStore(homeStore.obsState(), e -> {
                    incompleteTaskCountSource.onNext(e.getIncompleteTaskCount());
                });
            }

            _rootView.getViewTreeObserver().addOnGlobalLayoutListener(_onGlobalLayoutListener);
        });

        lifeCycle.addOnPause(() -> {
            _isResume = false;
            // Disposed on pause so the HomeStore updates stop, then the field is nulled so a later
            // pause with no resume does not dispose twice.
            if (_incompleteTaskCountDisposable != null) {
                _incompleteTaskCountDisposable.dispose();
            }

            _incompleteTaskCountDisposable = null;
            // The same listener instance must be removed as was added on resume, or it keeps
            // firing and would be added again on the next resume.
            _rootView.getViewTreeObserver().removeOnGlobalLayoutListener(_onGlobalLayoutListener);
        });

        // An open filter dialog is closed at destroy, so it does not leak the activity's window.
        lifeCycle.addOnDestroy(() -> {
            if (_appFilterDialog != null) {
                _appFilterDialog.dismiss();
            }
            if (_dueSoonFilterDialog != null) {
                _dueSoonFilterDialog.dismiss();
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.task_list_fragment, container, false);
        _rootView = fragmentView;
        _loadingLayout = fragmentView.findViewById(R.id.loadingLayout);
        _headerView = (HomeHeaderView) fragmentView.findViewById(R.id.headerView);
        _headerView.setTitle(getString(R.string.tasks));
        _headerView.showSearch(true);
        // The header actions set here can be replaced later by setHeaderListener once the host
        // passes its own callbacks.
        _headerView.setMenuClickAction(_onMenuAction);
        _headerView.setBackSearchClickAction(_onBackClickListener);
        _headerView.setSearchClickAction(_onSearchClickListener);
        _headerView.setNotificationAction(_onNotificationAction);
        _headerView.setSearchChangedAction(_onSearchChangedListener);

        _swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);
        _noInternetConnection = (ViewGroup) fragmentView.findViewById(R.id.noInternetConnection);
        _taskEmptyState = (ViewGroup) fragmentView.findViewById(R.id.taskEmptyState);
        _textViewEmptyState = (TextView) fragmentView.findViewById(R.id.textViewEmptyState);
        _taskNoResultText = (TextView) fragmentView.findViewById(R.id.taskNoResultText);
        _placeHolderView = (LoadingLayout) fragmentView.findViewById(R.id.placeHolderView);
        _popupSpinnerBackground = fragmentView.findViewById(R.id.popupSpinnerBackground);
        _noResultView = fragmentView.findViewById(R.id.noResultView);

        _bindFilter(fragmentView);

        // The no-result text is first filled with the Current status name; selecting another
        // status in the spinner rewrites it.
        _taskNoResultText.setText(LocalizeHelper.INSTANCE.strFormat(String.format(getString(R.string.task_noresult), TaskHelper.getTaskStatusText(container.getContext(), TaskStatus.CURRENT))));

        _recyclerView = fragmentView.findViewById(R.id.recyclerView);
        // Adapter with fixed behavior: every pair of rows compares as equal and the item id is the
        // row position, so ids are tied to position rather than to a task.
        TaskListAdapter adapter = new TaskListAdapter() {
            @Override
            protected int onSort(TaskUIModel lItem, TaskUIModel rItem) {
                return 0;
            }

            @NonNull
            @Override
            protected TaskItemViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int i) {
                return new TaskItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item, parent, false));
            }

            @Override
            public long getItemId(int i) {
                return i;
            }
        };
        // Seeds the subject with the starting filter before the data source is created, so
        // TaskUISource has a filter to read from the first subscription.
        _searchValueSource.onNext(_currentFilter);
        // With no rows yet, the loading placeholder covers the list until the first data or an
        // error arrives.
        if (adapter.getDataCount() == 0) {
            startPlaceHolderView();
        }

        // Paging view keeps the last state's status, filter and itemsLeft in its own fields;
        // onNextAction and onDataChanged read them after createDataSource's map has stored them.
        _listDataView = new PagingDataView<TaskUIModel>(_recyclerView, adapter) {
            protected FilterValue filterValue;
            protected boolean itemsLeft;
            protected String taskStatus;

            protected TaskUISource taskUISource = new TaskUISource();

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();

                return new SyncTaskListAction(new SyncTaskListParam(_currentFilter, LoadType.Latest));
            }

            @Override
            protected ActionBase onNextAction() {
                // Returns null instead of a LoadMore action when the last delivered state reported
                // no items left.
                return itemsLeft ? new SyncTaskListAction(new SyncTaskListParam(_currentFilter, LoadType.LoadMore)) : null;
            }

            @Override
            protected ActionBase onSyncData() {
                _swipeRefreshLayout.setRefreshing(false);
                if (getArguments() != null && getArguments().getSerializable("IsTaskView") != null) {
                    ApplicationType appType = (ApplicationType) getArguments().getSerializable("AppType");
                    // The app filter is reset to empty and, when "AppType" is present, holds just
                    // that app; _appSelectedSource then makes it the dialog's only draft
                    // selection.
                    _currentFilter.appTypes = new ImmutableSet<>();
                    if (appType != null) {
                        _currentFilter.appTypes = _currentFilter.appTypes.addOrUpdate(appType);
                        _appSelectedSource.onNext(appType);
                    }
                    // Resyncs the dialog checkboxes with the new applied app set.
                    _rebindCheckBox();
                    FilterOption filterOption = (FilterOption) getArguments().getSerializable("FilterOption");
                    // "IsMyTask" defaults to true when the argument is absent.
                    boolean isMyTask = getArguments().getBoolean("IsMyTask", true);
                    // The three comparisons set at most one flag: FilterOption PAST_DUE sets only
                    // isPastDue, DUE_SOON only isDueSoon, APPROVAL only isApproval, and a missing
                    // option clears all three.
                    _currentFilter.isPastDue = filterOption == FilterOption.PAST_DUE;
                    _currentFilter.isDueSoon = filterOption == FilterOption.DUE_SOON;
                    _currentFilter.isApproval = filterOption == FilterOption.APPROVAL;
                    _currentFilter.taskStatus = TaskStatus.CURRENT.toString();
                    _currentFilter.isMyTask = isMyTask;
                    // Search text is cleared both in the filter and in the header box so the two
                    // stay in step.
                    _currentFilter.searchText = "";
                    if (_headerView != null) {
                        _headerView.clearTextSearch();
                    }
                    _filterBar.setVisibility(View.VISIBLE);
                    // Moves the status spinner back to its first entry to match the status reset
                    // to Current.
                    _taskFilterAdapter.selectAtPosition(0);
                    // Clearing the arguments makes later syncs skip this branch and fall through
                    // to the LoadChange action.
                    getArguments().clear();
                    // The filter is emitted now but the action is returned unstarted, unlike the
                    // click handlers that call start() themselves.
                    return _executeFilterAction(_currentFilter, LoadType.Latest);
                }
                return new SyncTaskListAction(new SyncTaskListParam(_currentFilter, LoadType.LoadChange));
            }

            @Override
            protected Observable<Collection<TaskUIModel>> createDataSource() {
                // Returns no source when either input is missing.
                if (taskUISource == null || _searchValueSource == null) {
                    return null;
                }
                Observable<TaskUIState> stateSource = taskUISource.dataSource(_searchValueSource);
                // Stores the state's status, filter and itemsLeft on the view before passing on
                // only the task models as the row collection.
                return stateSource != null ? stateSource.map(state -> {
                    this.taskStatus = state.taskStatus;
                    this.filterValue = state.filterValue;
                    this.itemsLeft = state.itemsLeft;
                    return state.taskUIModels;
                }) : null;
            }

            @Override
            protected void onDataChanged(Collection<TaskUIModel> data) {
                super.onDataChanged(data);

                boolean isInitComplete = _currentFilter.isFilter();
                boolean isEmptyData = CollectionHelper.isEmpty(data);
                // Whether the delivered data belongs to the current filter. Status, search text,
                // due-soon, past-due, approval, my-tasks and app types are compared. A mismatch
                // means the rows are for an earlier filter and the final empty views are held back.
                boolean isEqualsFilter = StringHelper.equals(_currentFilter.taskStatus, taskStatus) && StringHelper.equals(filterValue.searchText, _currentFilter.searchText)
                        && _currentFilter.isDueSoon == filterValue.isDueSoon && _currentFilter.isMyTask == filterValue.isMyTask
                        && _currentFilter.isPastDue == filterValue.isPastDue && _currentFilter.isApproval == filterValue.isApproval
                        && TaskHelper.isEqualsApplications(_currentFilter.appTypes, filterValue.appTypes);
                // The placeholder is hidden when there are rows, or when the empty result belongs
                // to the current filter; an empty result for an older filter keeps it visible
                // while the newer load runs.
                if (!isEmptyData || isEqualsFilter) {
                    finishPlaceHolderView();
                }

                // Example: empty data, isFilter() true, filter matches, online: list hidden,
                // no-result shown, empty state hidden. Same but isFilter() false: empty state
                // shown instead.
                _setStateVisibility(isEmptyData, !isInitComplete, isEqualsFilter);

                if (isEqualsFilter) {
                    _swipeRefreshLayout.setRefreshing(false);
                    // The footer spinner stays visible only while the last state reported more
                    // items to load.
                    _loadingIndicatorFooter.setVisibility(itemsLeft ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // An empty result for an older filter while a non-empty search is active
                    // restarts the placeholder; scrolling to top happens only when arguments are
                    // present.
                    if (isInitComplete && CollectionHelper.isEmpty(data) && !StringHelper.isEmpty(_currentFilter.searchText) && isEmptyData) {
                        startPlaceHolderView();
                        if (getArguments() != null) {
                            scrollToTop();
                        }
                    }
                }
            }
        };

        // Footer row holding the load-more indicator, inflated against the recycler so its layout
        // params match.
        View footerView = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.task_list_footer_view, _recyclerView, false);
        _loadingIndicatorFooter = footerView.findViewById(R.id.loadIndicator);
        _listDataView
                .swipeRefreshLayout((SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout))
                .footer(footerView);

        _taskFilterAdapter = new TaskFilterAdapter(getContext(), R.layout.task_filter_view);
        _taskFilterSpinner = (TaskSpinner) fragmentView.findViewById(R.id.spinnerTaskFilter);
        // On open the dim background is made visible and faded to half alpha over 300 ms; on close
        // it fades to zero and is set GONE only once that animation ends, so it is not cut off
        // mid-fade.
        _taskFilterSpinner.setOnOpenListener(isOpen -> {
            _popupSpinnerBackground.setVisibility(View.VISIBLE);
            _popupSpinnerBackground.animate().setDuration(300).alpha(isOpen ? 0.5f : 0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isOpen) {
                        _popupSpinnerBackground.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        });
        _taskFilterSpinner.setAdapter(_taskFilterAdapter);
        // Selecting a status rewrites the empty-state and no-result texts for it, shows the
        // due-date control only for Current, shows the placeholder with every empty view hidden,
        // then stores the status key and starts a Latest load and a status-filter analytic.
        _taskFilterAdapter.setOnSelectStatusListener(filter -> {
            TaskStatus selectedStatus = TaskHelper.getTaskStatus(filter.key);
            SpannableStringBuilder spannableStringBuilder = LocalizeHelper.INSTANCE.format(LocalizeHelper.INSTANCE.strFormat(_textViewEmptyState.getContext().getString(R.string.empty_state_notify), TaskHelper.getTaskStatusText(_textFilterDueSoon.getContext(), selectedStatus)), null);
            _textViewEmptyState.setText(spannableStringBuilder);
            _textFilterDueSoon.setVisibility(selectedStatus.equals(TaskStatus.CURRENT) ? View.VISIBLE : View.GONE);
            _taskNoResultText.setText(LocalizeHelper.INSTANCE.strFormat(LocalizeHelper.INSTANCE.strFormat(getString(R.string.task_noresult), filter.text)));
            startPlaceHolderView();
            _loadingIndicatorFooter.setVisibility(View.INVISIBLE);
            // All three flags false: the recycler is shown and the no-internet, no-result and
            // empty-state views are hidden while the new status loads.
            _setStateVisibility(false, false, false);
            _currentFilter.taskStatus = filter.key;
            _executeFilterAction(_currentFilter, LoadType.Latest).start();
            new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskStatus()).start();
        });

        return fragmentView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _listDataView,

                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent data) {
                        if (data instanceof OnErrorActionEvent) {
                            Throwable error = ((OnErrorActionEvent) data).error;
                            if (error instanceof UnknownHostException && _listDataView.getDataCount() == 0) {
                                finishPlaceHolderView();
                                _noInternetConnection.setVisibility(View.VISIBLE);
                            }
                            _swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },

                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        NotificationStore notificationStore = drataren.android.redux.stores.StoreFactory.get(NotificationStore.class);
                        return notificationStore != null ? notificationStore.networkState : null;
                    }

                    @Override
                    protected void onDataChanging(Boolean isConnected) {
                        if (_listDataView.getDataCount() == 0) {
                            if (isConnected) {
                                startPlaceHolderView();
                                _noInternetConnection.setVisibility(View.GONE);
                            } else {
                                finishPlaceHolderView();
                                _noInternetConnection.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },

                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        NotificationStore notificationStore = drataren.android.redux.stores.StoreFactory.get(NotificationStore.class);
                        // True only when offline and the emitted filter reports isFilter();
                        // combineLatest waits until both the network state and a filter have been
                        // emitted.
                        return notificationStore != null && _searchValueSource != null ? Observable.combineLatest(notificationStore.networkState, _searchValueSource, (isConnected, searchValue) -> !isConnected && searchValue.isFilter()) : null;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOffline) {
                        _filterOfflineMessage.setVisibility(isOffline ? View.VISIBLE : View.GONE);
                    }
                },

                new SubscriptionInfo<FilterValue>() {
                    @Override
                    protected Observable<FilterValue> createDataSource() {
                        return _searchValueSource;
                    }

                    @Override
                    protected void onDataChanging(FilterValue data) {
                        TaskHelper.setActiveFilterOption(_textFilterMyTasks, _currentFilter.isMyTask, null, getContext());
                        TaskHelper.setActiveFilterOption(_textFilterApproval, _currentFilter.isApproval, null, getContext());
                        int primaryColorId = getResources().getColor(R.color.colorPrimary);

                        // The due-date button is active when either due flag is set; its label is
                        // Due soon, Past due or the neutral due-date text, checked in that order.
                        boolean isActive = _currentFilter.isDueSoon || _currentFilter.isPastDue;
                        TaskHelper.setActiveFilterOption(_textFilterDueSoon, isActive, null, getContext());
                        _textFilterDueSoon.setCompoundDrawablesWithIntrinsicBounds(0, 0, isActive ? R.drawable.ic_carrot_down : R.drawable.ic_carrot_down_white, 0);
                        _textFilterDueSoon.setText(_currentFilter.isDueSoon ? getString(R.string.due_soon) : _currentFilter.isPastDue ? getString(R.string.pass_due) : getString(R.string.task_due_date));
                        if (isActive) UIHelper.changeDrawablesColor(_textFilterDueSoon, primaryColorId);

                        // Setting the radios here while the dialog is closed does not start a
                        // load, because _onDueDateChange ignores changes when the dialog is not
                        // showing.
                        _rdoDueSoon.setChecked(_currentFilter.isDueSoon);
                        _rdoPastDue.setChecked(_currentFilter.isPastDue);
                        _rdoNone.setChecked(!_currentFilter.isDueSoon && !_currentFilter.isPastDue);

                        // Example: three applied apps give the Applications_number text formatted
                        // with 3; an empty or null set gives the plain Applications label and an
                        // inactive style.
                        int appCount = _currentFilter.appTypes != null ? _currentFilter.appTypes.size() : 0;
                        isActive = _currentFilter.appTypes != null && !_currentFilter.appTypes.isEmpty();
                        String countApp = !isActive ? getString(R.string.Applications) : String.format( getString(R.string.Applications_number), appCount);
                        TaskHelper.setActiveFilterOption(_textFilterApplication, isActive, countApp.trim(), getContext());
                        _textFilterApplication.setCompoundDrawablesWithIntrinsicBounds(0, 0, isActive ? R.drawable.ic_carrot_down : R.drawable.ic_carrot_down_white, 0);
                        if (isActive) UIHelper.changeDrawablesColor(_textFilterApplication, primaryColorId);

                        // Reset looks enabled, in white, only while hasFilterTask() is true,
                        // matching the early return in its click handler.
                        isActive = _currentFilter.hasFilterTask();
                        _textFilterReset.setTextColor(isActive ? getResources().getColor(R.color.white) : getResources().getColor(R.color.reset_filter_text_color));
                    }
                },

                new SubscriptionInfo<List<ApplicationType>>() {
                    @Override
                    protected Observable<List<ApplicationType>> createDataSource() {
                        TaskApplicationStore applicationStore = drataren.android.redux.stores.StoreFactory.get(TaskApplicationStore.class);
                        return applicationStore != null ? applicationStore.appSource : null;
                    }

                    @Override
                    protected void onDataChanging(List<ApplicationType> listApps) {
                        if (listApps != null && !listApps.isEmpty()) {
                            for (ApplicationType app : listApps) {
                                TaskHelper.setVisibilityApplication(app, _appFilterDialog);
                            }
                        }
                    }
                },

                new SubscriptionInfo<ApplicationType>() {
                    @Override
                    protected Observable<ApplicationType> createDataSource() {
                        return _appCheckBoxSource;
                    }

                    @Override
                    protected void onDataChanging(ApplicationType appType) {
                        if (appType != null) {
                            boolean isContain = _tempAppTypes.contains(appType);
                            _setSelectedApp(appType, !isContain);
                            _tempAppTypes = isContain ? _tempAppTypes.remove(appType) : _tempAppTypes.addOrUpdate(appType);
                        }
                        // Clear is greyed out whenever the draft set is empty, including on a null
                        // emission.
                        _textClearFilter.setTextColor(_tempAppTypes.isEmpty() ? getResources().getColor(R.color.filter_text_clear_button_disable) : getResources().getColor(R.color.filter_application_text_color));
                    }
                },

                new SubscriptionInfo<ApplicationType>() {
                    @Override
                    protected Observable<ApplicationType> createDataSource() {
                        return _appSelectedSource;
                    }

                    @Override
                    protected void onDataChanging(ApplicationType app) {
                        _tempAppTypes = new ImmutableSet<>(new ApplicationType[]{app});
                        _rebindCheckBox();
                        _setSelectedApp(app, true);
                    }
                },

                new SubscriptionInfo<List<Pair<String, Integer>>>() {
                    @Override
                    protected Observable<List<Pair<String, Integer>>> createDataSource() {
                        TaskStore taskStore = drataren.android.redux.stores.StoreFactory.get(TaskStore.class);
                        // Builds spinner entries in a fixed order for each status key present in
                        // the map. Only Current gets the incomplete count; the rest get 0.
                        // Example: keys Current and Completed, count 5 gives
                        // [(Current,5),(Completed,0)]. A null map gives an empty list.
                        return taskStore != null && incompleteTaskCountSource != null ? Observable.combineLatest(taskStore.obsTaskStatus, incompleteTaskCountSource.asObservable(), (map, count) -> {
                            List<Pair<String, Integer>> statuses = new ArrayList<>();
                            if (map == null)
                                return statuses;
                            if (map.containsKey("Current")) {
                                statuses.add(new Pair<>("Current", count));
                            }
                            if (map.containsKey("Completed")) {
                                statuses.add(new Pair<>("Completed", 0));
                            }
                            if (map.containsKey("Canceled")) {
                                statuses.add(new Pair<>("Canceled", 0));
                            }
                            if (map.containsKey("Pending")) {
                                statuses.add(new Pair<>("Pending", 0));
                            }
                            if (map.containsKey("Skipped")) {
                                statuses.add(new Pair<>("Skipped", 0));
                            }
                            if (map.containsKey("InReview")) {
                                statuses.add(new Pair<>("InReview", 0));
                            }
                            if (map.containsKey("Expired")) {
                                statuses.add(new Pair<>("Expired", 0));
                            }
                            return statuses;
                        }) : null;
                    }

                    @Override
                    protected void onDataChanging(List<Pair<String, Integer>> data) {
                        SpannableStringBuilder spannableStringBuilder = LocalizeHelper.INSTANCE.format(LocalizeHelper.INSTANCE.strFormat(_textViewEmptyState.getContext().getString(R.string.empty_state_notify), TaskHelper.getTaskStatusText(_textViewEmptyState.getContext(), TaskHelper.getTaskStatus(_currentFilter.taskStatus))), null);
                        _textViewEmptyState.setText(spannableStringBuilder);
                        _taskFilterAdapter.setDataSource(data);
                    }
                },

                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        PeopleStore peopleStore = drataren.android.redux.stores.StoreFactory.get(PeopleStore.class);
                        TaskStore taskStore = drataren.android.redux.stores.StoreFactory.get(TaskStore.class);
                        // The loading animation runs while either PeopleStore or TaskStore reports
                        // loading.
                        return taskStore != null && peopleStore != null ? Observable.combineLatest(peopleStore.obsLoading, taskStore.obsLoading, (aBoolean, aBoolean2) -> aBoolean || aBoolean2) : null;
                    }

                    @Override
                    protected void onDataChanging(Boolean isLoading) {
                        _loadingLayout.toggleAnimation(isLoading != null && isLoading);
                    }
                },
        };
    }

    @Override
    public void setHeaderListener(Action0 menuClickAction, Action0 notificationAction) {
        super.setHeaderListener(menuClickAction, notificationAction);

        if (_headerView != null) {
            _headerView.setMenuClickAction(menuClickAction);
            _headerView.setNotificationAction(notificationAction);
        }
    }

    /**
     * Finds the filter bar views, wires the toggles, and builds both filter dialogs with their
     * checkboxes and radio buttons. The dialogs must exist before any click handler or subscriber
     * that shows them or checks their boxes.
     */
    private void _bindFilter(View fragmentView) {
        TaskStatus selectedStatus = TaskHelper.getTaskStatus(_currentFilter.taskStatus);
        _filterBar = (LinearLayout) fragmentView.findViewById(R.id.filterBar);
        _filterOfflineMessage = (LinearLayout) fragmentView.findViewById(R.id.filterOfflineMessage);
        _textFilterDueSoon = fragmentView.findViewById(R.id.textFilterDueSoon);
        _textFilterDueSoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The due-date button toggles its dialog: a tap while it is open closes it.
                if (_dueSoonFilterDialog.isShowing()) {
                    _dueSoonFilterDialog.dismiss();
                } else {
                    _dueSoonFilterDialog.show();
                }
            }
        });
        _textFilterDueSoon.setVisibility(selectedStatus == TaskStatus.CURRENT ? View.VISIBLE : View.GONE);

        _textFilterApproval = fragmentView.findViewById(R.id.textFilterApproval);
        _textFilterApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval and My tasks flip their flag and reload at once with LoadType.Latest.
                _currentFilter.isApproval = !_currentFilter.isApproval;
                _executeFilterAction(_currentFilter, LoadType.Latest).start();
            }
        });

        _textFilterMyTasks = fragmentView.findViewById(R.id.textFilterMyTasks);
        _textFilterMyTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _currentFilter.isMyTask = !_currentFilter.isMyTask;
                _executeFilterAction(_currentFilter, LoadType.Latest).start();
                // The analytic is sent only when My tasks is turned on, not when it is turned off.
                if (_currentFilter.isMyTask) {
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskMyTask()).start();
                }
            }
        });

        _textFilterApplication = fragmentView.findViewById(R.id.textFilterApplication);
        _textFilterApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_appFilterDialog.isShowing()) {
                    _appFilterDialog.dismiss();
                } else {
                    _appFilterDialog.show();
                }
            }
        });

        _textFilterReset = fragmentView.findViewById(R.id.textFilterReset);
        _textFilterReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no task filter is set. Status and search text are not touched;
                // the due, approval, my-tasks and app filters are cleared, the draft is emptied
                // and every app checkbox is unchecked.
                if (!_currentFilter.hasFilterTask()) return;

                _currentFilter.isMyTask = false;
                _currentFilter.isDueSoon = false;
                _currentFilter.isPastDue = false;
                _currentFilter.isApproval = false;
                _currentFilter.appTypes = new ImmutableSet<>();
                _executeFilterAction(_currentFilter, LoadType.Latest).start();
                _tempAppTypes = new ImmutableSet<>();
                _unSelectAllApp();
            }
        });

        _appFilterDialog = new Dialog(getContext());
        _appFilterDialog.setContentView(R.layout.task_filter_application);
        // Transparent window background and full-width, wrap-height layout so only the dialog's
        // own content is drawn; the due-date dialog below is set up the same way.
        _appFilterDialog.getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        _appFilterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each app has a row and a checkbox; both emit the same app on _appCheckBoxSource through
        // _setOnClickChBoxApplication.
        LinearLayout appPeopleItem = _appFilterDialog.findViewById(R.id.appPeopleItem);
        _chBoxAppPeople = _appFilterDialog.findViewById(R.id.chBoxAppPeople);
        _setOnClickChBoxApplication(_chBoxAppPeople, appPeopleItem, ApplicationType.PEOPLE);

        LinearLayout appOnBoardItem = _appFilterDialog.findViewById(R.id.appOnboardItem);
        _chBoxAppOnBoard = _appFilterDialog.findViewById(R.id.chBoxAppOnboard);
        _setOnClickChBoxApplication(_chBoxAppOnBoard, appOnBoardItem, ApplicationType.ON_BOARD);

        LinearLayout appKudosItem = _appFilterDialog.findViewById(R.id.appKudosItem);
        _chBoxAppKudos = _appFilterDialog.findViewById(R.id.chBoxAppKudos);
        _setOnClickChBoxApplication(_chBoxAppKudos, appKudosItem, ApplicationType.KUDOS);

        LinearLayout appTimeOffItem = _appFilterDialog.findViewById(R.id.appTimeOffItem);
        _chBoxAppTimeOff = _appFilterDialog.findViewById(R.id.chBoxAppTimeOff);
        _setOnClickChBoxApplication(_chBoxAppTimeOff, appTimeOffItem, ApplicationType.TIME_OFF);

        LinearLayout appBenefitsItem = _appFilterDialog.findViewById(R.id.appBenefitsItem);
        _chBoxAppBenefits = _appFilterDialog.findViewById(R.id.chBoxAppBenefits);
        _setOnClickChBoxApplication(_chBoxAppBenefits, appBenefitsItem, ApplicationType.BENEFITS);

        LinearLayout appAssetsItem = _appFilterDialog.findViewById(R.id.appAssetsItem);
        _chBoxAppAssets = _appFilterDialog.findViewById(R.id.chBoxAppAssets);
        _setOnClickChBoxApplication(_chBoxAppAssets, appAssetsItem, ApplicationType.ASSETS);

        LinearLayout appOffBoardItem = _appFilterDialog.findViewById(R.id.appOffboardItem);
        _chBoxAppOffBoard = _appFilterDialog.findViewById(R.id.chBoxAppOffboard);
        _setOnClickChBoxApplication(_chBoxAppOffBoard, appOffBoardItem, ApplicationType.OFF_BOARD);

        LinearLayout appPEItem = _appFilterDialog.findViewById(R.id.appPEItem);
        _chBoxAppPE = _appFilterDialog.findViewById(R.id.chBoxAppPE);
        _setOnClickChBoxApplication(_chBoxAppPE, appPEItem, ApplicationType.PE);

        _textApplyFilter = _appFilterDialog.findViewById(R.id.textApplyFilter);
        _textApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The applied set is rebuilt from the draft, or from the current apps when the
                // draft is null, then a Latest load starts and the dialog closes.
                ImmutableSet<ApplicationType> tempAppTypes = _tempAppTypes == null ? new ImmutableSet<>(_currentFilter.appTypes) : new ImmutableSet<>(_tempAppTypes);
                _currentFilter.appTypes = new ImmutableSet<>(tempAppTypes);
                _executeFilterAction(_currentFilter, LoadType.Latest).start();
                _appFilterDialog.dismiss();

                // The application analytic is sent only when at least one app is applied.
                if(!CollectionHelper.isEmpty(_currentFilter.appTypes)) {
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskApplication()).start();
                }
            }
        });

        _textCancelFilter = _appFilterDialog.findViewById(R.id.textCancelFilter);
        _textCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards draft edits by resetting the draft to the applied apps and
                // redrawing the checkboxes from them.
                _tempAppTypes = new ImmutableSet<>(_currentFilter.appTypes);
                _rebindCheckBox();
                _appFilterDialog.dismiss();
            }
        });

        _textClearFilter = _appFilterDialog.findViewById(R.id.textClearFilter);
        _textClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear empties only the draft and greys itself out; the applied filter changes
                // only if Apply follows. It does nothing when the draft is already empty or null.
                if (_tempAppTypes != null && _tempAppTypes.size() > 0) {
                    _tempAppTypes = new ImmutableSet<>();
                    _unSelectAllApp();
                    _textClearFilter.setTextColor(getResources().getColor(R.color.filter_text_clear_button_disable));
                }
            }
        });

        _dueSoonFilterDialog = new Dialog(getContext());
        _dueSoonFilterDialog.setContentView(R.layout.task_filter_due_date);
        _dueSoonFilterDialog.getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        _dueSoonFilterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _rdoNone = (RadioButton) _dueSoonFilterDialog.findViewById(R.id.rdoNone);
        _rdoDueSoon = (RadioButton) _dueSoonFilterDialog.findViewById(R.id.rdoDueSoon);
        _rdoPastDue = (RadioButton) _dueSoonFilterDialog.findViewById(R.id.rdoPastDue);
        // All three radios share one listener, which tells them apart by view id.
        _rdoNone.setOnCheckedChangeListener(_onDueDateChange);
        _rdoDueSoon.setOnCheckedChangeListener(_onDueDateChange);
        _rdoPastDue.setOnCheckedChangeListener(_onDueDateChange);
    }

    /**
     * Either view may be missing from the layout; each one found sends the app to
     * _appCheckBoxSource on click.
     */
    private void _setOnClickChBoxApplication(CheckBox chBox, LinearLayout linearLayout, ApplicationType appType) {
        if (chBox != null) {
            chBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _appCheckBoxSource.onNext(appType);
                }
            });
        }
        if (linearLayout != null) {
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _appCheckBoxSource.onNext(appType);
                }
            });
        }
    }

    private void _unSelectAllApp() {
        _chBoxAppPeople.setChecked(false);
        _chBoxAppOnBoard.setChecked(false);
        _chBoxAppKudos.setChecked(false);
        _chBoxAppTimeOff.setChecked(false);
        _chBoxAppBenefits.setChecked(false);
        _chBoxAppAssets.setChecked(false);
        _chBoxAppOffBoard.setChecked(false);
        _chBoxAppPE.setChecked(false);
    }

    /**
     * Unchecks every box, then checks those in the applied set, so the dialog shows
     * _currentFilter.appTypes rather than the draft.
     */
    private void _rebindCheckBox() {
        _unSelectAllApp();
        if (_currentFilter.appTypes != null) {
            for (ApplicationType app : _currentFilter.appTypes) {
                _setSelectedApp(app, true);
            }
        }
    }

    private void _setSelectedApp(ApplicationType appType, boolean isSelected) {
        // Maps each application to its checkbox; an app with no case here changes nothing. A null
        // appType would throw in the switch, so callers pass non-null values.
        switch (appType) {
            case PEOPLE:
                _chBoxAppPeople.setChecked(isSelected);
                break;
            case ON_BOARD:
                _chBoxAppOnBoard.setChecked(isSelected);
                break;
            case KUDOS:
                _chBoxAppKudos.setChecked(isSelected);
                break;
            case TIME_OFF:
                _chBoxAppTimeOff.setChecked(isSelected);
                break;
            case BENEFITS:
                _chBoxAppBenefits.setChecked(isSelected);
                break;
            case ASSETS:
                _chBoxAppAssets.setChecked(isSelected);
                break;
            case OFF_BOARD:
                _chBoxAppOffBoard.setChecked(isSelected);
                break;
            case PE:
                _chBoxAppPE.setChecked(isSelected);
                break;
        }
    }

    private RadioButton.OnCheckedChangeListener _onDueDateChange = new RadioButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a radio becoming checked while the dialog is open counts; this skips the
            // uncheck event of the previous radio and the programmatic setChecked calls from the
            // filter-bar subscriber.
            if (!isChecked || !_dueSoonFilterDialog.isShowing()) return;

            int itemSelectedId = buttonView.getId();
            boolean cachedIsDueSoon = _currentFilter.isDueSoon;
            // The chosen id sets at most one due flag; rdoNone clears both.
            _currentFilter.isDueSoon = itemSelectedId == R.id.rdoDueSoon;
            _currentFilter.isPastDue = itemSelectedId == R.id.rdoPastDue;
            _executeFilterAction(_currentFilter, LoadType.Latest).start();

            // The due-soon analytic fires only when due soon is newly turned on, not when it was
            // already selected.
            if(_currentFilter.isDueSoon && _currentFilter.isDueSoon != cachedIsDueSoon) {
                new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskDueSoon()).start();
            }

            _dueSoonFilterDialog.dismiss();
        }
    };

    /**
     * Leaving search hides the filter bar; opening search shows it again.
     */
    private Action0 _onBackClickListener = new Action0() {
        @Override
        public void call() {
            _filterBar.setVisibility(View.GONE);
        }
    };

    private Action0 _onSearchClickListener = new Action0() {
        @Override
        public void call() {
            _filterBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Each change of the search text reloads with LoadType.Latest; there is no debounce here.
     */
    private Action1<String> _onSearchChangedListener = (data) -> {
        _currentFilter.searchText = data;
        _executeFilterAction(_currentFilter, LoadType.Latest).start();
    };

    private ViewTreeObserver.OnGlobalLayoutListener _onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Treats the root view as covered by the keyboard when the gap below the visible frame is
        // larger than the bottom stable inset. Example: root height 2000, visible bottom 1200,
        // inset 100: gap 800 means the keyboard is open.
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();

            _rootView.getWindowVisibleDisplayFrame(r);
            int heightDiff = _rootView.getRootView().getHeight() - r.bottom;
            // Without root window insets the threshold is 0, so any gap counts as the keyboard.
            int navBarHeight = _rootView.getRootWindowInsets() != null ? _rootView.getRootWindowInsets().getStableInsetBottom() : 0;

            if (heightDiff > navBarHeight) {
                _showKeyboard = true;
            } else if (_showKeyboard) {
                if (!StringHelper.isEmpty(_headerView.getSearchText())) {
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.searchTask()).start();
                }

                _showKeyboard = false;
            }
        }
    };

    /**
     * Sets the list and empty views from three flags. The list shows only with data. The
     * no-internet view shows when empty and offline; the no-result view when empty, not isInit and
     * matching; the empty state when empty, isInit, online and matching. Offline does not hide the
     * no-result view.
     */
    private void _setStateVisibility(boolean isEmpty, boolean isInit, boolean isEquals) {
        boolean isOffline = NetworkHelper.isOffline();
        _recyclerView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        _noInternetConnection.setVisibility(isEmpty && isOffline ? View.VISIBLE : View.GONE);
        _noResultView.setVisibility(isEmpty && !isInit && isEquals ? View.VISIBLE : View.GONE);
        _taskEmptyState.setVisibility(isEmpty && isInit && !isOffline && isEquals ? View.VISIBLE : View.GONE);
    }

    /**
     * Emits the filter first so TaskUISource and the filter-bar subscriber see it, then returns
     * the sync action unstarted; callers must call start() on it, except onSyncData which returns
     * it.
     */
    private ActionBase _executeFilterAction(FilterValue filter, LoadType type) {
        _searchValueSource.onNext(filter);
        return new SyncTaskListAction(new SyncTaskListParam(filter, type));
    }

    /**
     * Shows the placeholder and starts its animation; finishPlaceHolderView stops the animation
     * and hides it, in the reverse order.
     */
    private void startPlaceHolderView() {
        _placeHolderView.setVisibility(View.VISIBLE);
        _placeHolderView.startAnimation();
    }

    private void finishPlaceHolderView() {
        _placeHolderView.finishAnimation();
        _placeHolderView.setVisibility(View.GONE);
    }

    /**
     * Resets every filter to defaults: no apps, no due, approval or my-tasks flags, Current
     * status, empty search. It then shows the filter bar, selects the first spinner entry and
     * starts a Latest load. It is ignored while the screen is not resumed.
     */
    public void updateFilter() {
        if (!_isResume) {
            return;
        }

        _currentFilter.appTypes = new ImmutableSet<>();
        // Redraws the dialog checkboxes after emptying the applied apps, so all boxes end up
        // unchecked; the draft set is left as it was.
        _rebindCheckBox();
        _currentFilter.isPastDue = false;
        _currentFilter.isDueSoon = false;
        _currentFilter.isApproval = false;
        _currentFilter.taskStatus = TaskStatus.CURRENT.toString();
        _currentFilter.isMyTask = false;
        _currentFilter.searchText = "";
        if (_headerView != null) {
            _headerView.clearTextSearch();
        }
        _filterBar.setVisibility(View.VISIBLE);
        _taskFilterAdapter.selectAtPosition(0);
        _executeFilterAction(_currentFilter, LoadType.Latest).start();
    }
}
