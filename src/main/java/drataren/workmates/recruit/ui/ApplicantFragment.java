/*
 * Paged, filterable list of applicants, either across all jobs or for one job when setJobId gave a
 * non-empty id. The current filter lives in _filter and is replaced with a new
 * ApplicantFilterValue on every change; _sync then pushes it into _filterSource, which feeds
 * obsData, and starts a Latest SyncApplicantAction. A three-slot header filter view opens a status
 * dialog and two date dialogs, all created in onInitView, whose results rebuild the filter.
 * Subscriptions track network state, sync action events and the store's status list, which
 * populates the status dialog.
 */
package drataren.workmates.recruit.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.recruit.action.SyncApplicantAction;
import drataren.workmates.recruit.action.SyncApplicantStatusAction;
import drataren.workmates.recruit.action.SyncJobDetailAction;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.Applicant;
import drataren.workmates.recruit.model.ApplicantFilterValue;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.model.ApplicantUIModel;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.recruit.store.RecruitUISource;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class ApplicantFragment extends PagingListFragment<ApplicantUIModel, ApplicantViewHolder> {
    /**
     * Replaced rather than mutated: each change builds a new value that copies the unchanged
     * fields from the previous one.
     */
    private ApplicantFilterValue _filter = new ApplicantFilterValue();
    private String _jobId;
    private ApplicantFilterDialog _statusDialog;
    /**
     * Array positions 0, 1 and 2 are the same indexes used by setCurrentFilter, clearCurrentFilter
     * and the item listener; the texts stay empty until onInitView fills them from string
     * resources.
     */
    private final HeaderFilterView.Filter[] _filters = {
            new HeaderFilterView.Filter("", true),   // status
            new HeaderFilterView.Filter("", true),   // applied date
            new HeaderFilterView.Filter("", true)    // last update
    };
    /**
     * Being a BehaviorSubject, it hands the latest filter to whatever subscribes through obsData;
     * onInitView seeds it with the initial filter.
     */
    private final BehaviorSubject<ApplicantFilterValue> _filterSource = BehaviorSubject.create();
    private RecruitDateDialog _applyDateDialog;
    private RecruitDateDialog _lastDateDialog;

    @Override
    protected boolean isSearch() {
        return _filter.isSearch();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                dataView,
                moreDataView,
                new SubscriptionInfo<Boolean>() {

                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return ApplicationState.onNetworkStateChanged;
                    }

                    @Override
                    protected void onDataChanging(Boolean isReachable) {
                        // A null reachability value counts as offline.
                        isOffline = isReachable == null || !isReachable;
                        updateUI();
                    }
                },
                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent event) {
                        // Only lifecycle events of SyncApplicantAction mark the list as synced;
                        // _sync clears the flag before it starts a new sync.
                        if (event == null || !(event.action instanceof SyncApplicantAction)) {
                            return;
                        }
                        isSync = true;
                        updateUI();
                    }
                },
                new SubscriptionInfo<List<ApplicantStatus>>() {
                    @Override
                    protected Observable<List<ApplicantStatus>> createDataSource() {
                        RecruitStore store = StoreFactory.get(RecruitStore.class);
                        if (store == null) {
                            return null;
                        }
                        return store.obsStatuses
                                .map(new Func1<Map<String, ApplicantStatus>, List<ApplicantStatus>>() {
                                    @Override
                                    public List<ApplicantStatus> call(Map<String, ApplicantStatus> input) {
                                        if (input == null) {
                                            return null;
                                        }

                                        // The map values are copied into a list and sorted
                                        // ascending by sortOrder, e.g. 1 comes before 3 because 1
                                        // - 3 = -2.
                                        List<ApplicantStatus> result = new ArrayList<>(input.values());

                                        Collections.sort(result, new Comparator<ApplicantStatus>() {
                                            @Override
                                            public int compare(ApplicantStatus lhs, ApplicantStatus rhs) {
                                                return lhs.sortOrder - rhs.sortOrder;
                                            }
                                        });

                                        return result;
                                    }
                                });
                    }

                    @Override
                    protected void onDataChanging(List<ApplicantStatus> statusList) {
                        // Relies on onInitView having created _statusDialog; once the dialog holds
                        // filters, bindFilter ignores later status lists.
                        _statusDialog.bindFilter(statusList);
                    }
                }
        };
    }

    @Override
    protected ActionBase action() {
        // A full load also refreshes the job details when a job id is set, then hands back a
        // LoadChange applicant sync for the base class to run.
        if (!_isEmptyJobId()) {
            new SyncJobDetailAction(_jobId).start();
        }
        return new SyncApplicantAction(_jobId, _filter, LoadType.LoadChange);
    }

    @Override
    protected ActionBase nextAction() {
        // Paging forward loads more applicants only, without refreshing job details.
        return new SyncApplicantAction(_jobId, _filter, LoadType.LoadMore);
    }

    @Override
    protected ActionBase previousAction() {
        // Refreshing to the latest page also refreshes the job details when a job id is set.
        if (!_isEmptyJobId()) {
            new SyncJobDetailAction(_jobId).start();
        }
        return new SyncApplicantAction(_jobId, _filter, LoadType.Latest);
    }

    @Override
    protected Observable<Boolean> obsMore() {
        final RecruitStore store = StoreFactory.get(RecruitStore.class);
        if (store == null) {
            return null;
        }

        // With no job id, paging state comes from the store's global applicant state; otherwise it
        // comes from the per-job map keyed by _jobId, where a missing entry passes null to
        // hasMoreItems.
        if (_isEmptyJobId()) {
            return store.obsApplicants
                    .map(new Func1<DetectState<Applicant>, Boolean>() {
                        @Override
                        public Boolean call(DetectState<Applicant> input) {
                            return RecruitHelper.hasMoreItems(input, _filter);
                        }
                    });
        }

        return store.obsJobApplicants
                .map(new Func1<Map<String, DetectState<Applicant>>, Boolean>() {
                    @Override
                    public Boolean call(Map<String, DetectState<Applicant>> input) {
                        return RecruitHelper.hasMoreItems(input.get(_jobId), _filter);
                    }
                });
    }

    @Override
    protected Observable<Collection<ApplicantUIModel>> obsData() {
        // A new UI source is built on each call, and both branches receive the filter stream from
        // _filterSource.
        RecruitUISource source = new RecruitUISource();

        if (_isEmptyJobId()) {
            return source.getApplicants(_filterSource.asObservable());
        }

        return source.getJobApplicants(_jobId, _filterSource.asObservable());
    }

    @Override
    protected HeaderAndFooterRecyclerAdapter<ApplicantUIModel, ApplicantViewHolder> getAdapter() {
        return new ApplicantAdapter();
    }

    @Override
    protected boolean isAction(ActionBase action, Throwable exception) {
        // Errors are matched by action type alone; the exception is not inspected.
        return action instanceof SyncApplicantAction;
    }

    @Override
    public void executeSearch(String text) {
        // Search text is lowercased and trimmed, e.g. '  Anna ' becomes 'anna'; null stays null,
        // and the status and both date ranges carry over unchanged.
        _filter = new ApplicantFilterValue(
                text == null ? null : text.toLowerCase().trim(),
                _filter.status, _filter.applyStart, _filter.applyEnd, _filter.updateStart, _filter.updateEnd);
        _sync();
    }

    @Override
    protected void onInitView() {
        _filters[0].text = getString(R.string.Statuses);
        _filters[1].text = getString(R.string.Applied_Date);
        _filters[2].text = getString(R.string.Last_Updated_Date);
        filterView.bindFilter(_filters);
        // Seeds the filter stream before any filter change so obsData starts with an initial
        // value.
        _filterSource.onNext(_filter);

        // sync status
        new SyncApplicantStatusAction().start();

        // text for empty view
        txtEmptyText.setText(getResources().getString(R.string.no_applicant_desc));

        // init apply date dialog
        _applyDateDialog = new RecruitDateDialog(getContext());
        // Each date dialog is titled with its header slot text, so those texts must already be set
        // above.
        _applyDateDialog.setTitle(_filters[1].text);
        _applyDateDialog.setApplyAction(new Action2<RecruitDateDialog.DateType, SelectTimeOffModel>() {
            @Override
            public void call(RecruitDateDialog.DateType dateType, SelectTimeOffModel selectTimeOffModel) {
                // A null date type exits before touching either the header or the filter.
                if (dateType == null) {
                    return;
                }

                // Any type other than NONE marks header slot 1 as active with its own title; NONE
                // clears that slot.
                if (dateType != RecruitDateDialog.DateType.NONE) {
                    filterView.setCurrentFilter(1, _filters[1].text);
                } else {
                    filterView.clearCurrentFilter(1);
                }

                // The filter changes only when a range model arrives: its start and end replace
                // applyStart and applyEnd, the reset button follows isSearch, and a Latest sync
                // starts.
                if (selectTimeOffModel != null) {
                    _filter = new ApplicantFilterValue(_filter.search, _filter.status, selectTimeOffModel.start, selectTimeOffModel.end, _filter.updateStart, _filter.updateEnd);
                    filterView.enableReset(_filter.isSearch());
                    _sync();
                }
            }
        });

        // init last date dialog
        _lastDateDialog = new RecruitDateDialog(getContext());
        _lastDateDialog.setTitle(_filters[2].text);
        // Same flow as the applied-date dialog, but for header slot 2 and the updateStart and
        // updateEnd range.
        _lastDateDialog.setApplyAction(new Action2<RecruitDateDialog.DateType, SelectTimeOffModel>() {
            @Override
            public void call(RecruitDateDialog.DateType dateType, SelectTimeOffModel selectTimeOffModel) {
                if (dateType == null) {
                    return;
                }

                if (dateType != RecruitDateDialog.DateType.NONE) {
                    filterView.setCurrentFilter(2, _filters[2].text);
                } else {
                    filterView.clearCurrentFilter(2);
                }

                if (selectTimeOffModel != null) {
                    _filter = new ApplicantFilterValue(_filter.search, _filter.status, _filter.applyStart, _filter.applyEnd, selectTimeOffModel.start, selectTimeOffModel.end);
                    filterView.enableReset(_filter.isSearch());
                    _sync();
                }
            }
        });

        // init status dialog
        _statusDialog = new ApplicantFilterDialog(getContext());
        _statusDialog.setApplyListener(new Action1<List<FilterDialog.Filter>>() {
            @Override
            public void call(List<FilterDialog.Filter> selectedItems) {
                // A non-empty selection shows the slot title with the selected count, e.g. two
                // statuses give getFilterMenuText(title, 2); an empty or null selection clears
                // slot 0.
                if (!CollectionHelper.isEmpty(selectedItems)) {
                    filterView.setCurrentFilter(0, ShareHelper.getFilterMenuText(_filters[0].text, selectedItems.size()));
                } else {
                    filterView.clearCurrentFilter(0);
                }

                // Unlike the date dialogs, the status filter is rebuilt and synced on every apply,
                // even for an empty selection; the resulting string is split back with
                // getListByComma when the dialog reopens.
                _filter = new ApplicantFilterValue(
                        _filter.search,
                        RecruitHelper.getFilterString(selectedItems),
                        _filter.applyStart, _filter.applyEnd, _filter.updateStart, _filter.updateEnd);
                filterView.enableReset(_filter.isSearch());
                _sync();
            }
        });

        // init filter view
        filterView.setResetListener(new Action0() {
            @Override
            public void call() {
                // Reset restores a default filter, pushes it at once, clears the status selection
                // and both date dialogs, then _sync pushes the same filter again and starts a
                // Latest sync.
                _filter = new ApplicantFilterValue();
                _filterSource.onNext(_filter);
                _statusDialog.clearFilter();
                _applyDateDialog.reset();
                _lastDateDialog.reset();
                _sync();
            }
        });

        filterView.setItemListener(new Action2<Integer, Boolean>() {
            @Override
            public void call(Integer value, Boolean isSelected) {
                // Item index 0 opens the status dialog, 1 the applied-date dialog and 2 the
                // last-update dialog; any other value does nothing.
                if (value == null || _filter == null) {
                    return;
                }

                if (value == 0) {
                    // Preselects the statuses already in the filter before the dialog is shown.
                    _statusDialog.selectFilters(ShareHelper.getListByComma(_filter.status));
                    _statusDialog.show();
                } else if (value == 1) {
                    _applyDateDialog.showDialog();
                } else if (value == 2) {
                    _lastDateDialog.showDialog();
                }
            }
        });
    }

    private boolean _isEmptyJobId() {
        return StringHelper.isEmpty(_jobId);
    }

    /**
     * Must be set before the list subscribes and syncs, because obsData, obsMore and every action
     * read _jobId when they are called; null or empty means all applicants.
     */
    public void setJobId(String id) {
        _jobId = id;
    }

    private void _sync() {
        // Cleared here so that the next SyncApplicantAction lifecycle event can set it again.
        isSync = false;
        _filterSource.onNext(_filter);
        // Started directly, always with LoadType.Latest and the current filter.
        new SyncApplicantAction(_jobId, _filter, LoadType.Latest).start();
    }
}
