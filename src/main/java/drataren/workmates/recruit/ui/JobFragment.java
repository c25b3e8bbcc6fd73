/*
 * Shows a paged list of jobs, narrowed by a two-slot header filter (status and open-on date) and
 * by text search. All criteria live in one immutable JobFilterValue held in _filter. Each change
 * builds a new value and runs _sync, which pushes the value through _filterSource so obsData
 * re-filters the list, then starts a SyncJobAction with LoadType.Latest. action, nextAction and
 * previousAction build SyncJobActions with the current filter for LoadChange, LoadMore and Latest
 * loads. While the fragment is resumed, an RxJava 2 recruit state stream is forwarded into
 * RecruitHelper.SUBJECT.
 */
package drataren.workmates.recruit.ui;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.recruit.action.SyncJobStatusAction;
import drataren.workmates.kotlin.recruit.model.JobStatus;
import drataren.workmates.kotlin.recruit.store.RecruitState;
import drataren.workmates.recruit.action.SyncJobAction;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.model.JobFilterValue;
import drataren.workmates.recruit.model.JobUIModel;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.recruit.store.RecruitUISource;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class JobFragment  extends PagingListFragment<JobUIModel, JobViewHolder> {
    private JobFilterDialog _statusDialog;
    private RecruitDateDialog _dateDialog;
    private Disposable disposable;
    /**
     * Slot 0 is the status filter and slot 1 the date filter. The same indices are used by
     * setCurrentFilter, clearCurrentFilter and the item listener, so the order must stay in step.
     * The labels start empty and onInitView fills them from string resources.
     */
    private final HeaderFilterView.Filter[] _filters = new HeaderFilterView.Filter[]{
            new HeaderFilterView.Filter("", true),
            new HeaderFilterView.Filter("", true)
    };

    /**
     * A BehaviorSubject replays the latest filter to each new subscriber, so obsData receives the
     * current filter even if it subscribes after the first onNext.
     */
    private final BehaviorSubject<JobFilterValue> _filterSource = BehaviorSubject.create();
    private JobFilterValue _filter = new JobFilterValue();

    @Override
    protected void onInitView() {
        _filters[0].text = getString(R.string.Statuses);
        _filters[1].text = getString(R.string.Open_On);
        filterView.bindFilter(_filters);
        // Seeds the subject with the initial empty filter so the job list can emit before the user
        // changes anything.
        _filterSource.onNext(_filter);
        txtEmptyText.setText(getResources().getString(R.string.no_job_desc));
        _dateDialog = new RecruitDateDialog(getContext());
        _dateDialog.setTitle(_filters[1].text);

        _dateDialog.setApplyAction(new Action2<RecruitDateDialog.DateType, SelectTimeOffModel>() {
            @Override
            public void call(RecruitDateDialog.DateType type, SelectTimeOffModel selectModel) {
                // A null type means nothing was chosen, so neither the slot highlight nor the
                // filter changes.
                if(type == null)
                    return;

                // NONE clears the date slot's highlight; any other type marks the slot active
                // using its own title as the label.
                if(type != RecruitDateDialog.DateType.NONE)
                    filterView.setCurrentFilter(1, _filters[1].text);
                else
                    filterView.clearCurrentFilter(1);
                // The filter changes only when a selection model is given. Search and status are
                // kept, and start and end are replaced.
                if(selectModel != null)
                {
                    _filter = new JobFilterValue(_filter.search, _filter.status, selectModel.start, selectModel.end);
                    // Reset is enabled only while the new filter still counts as a search.
                    filterView.enableReset(_filter.isSearch());
                    _sync();
                }
            }
        });

        _statusDialog = new JobFilterDialog(getContext());
        _statusDialog.setApplyListener(new Action1<List<FilterDialog.Filter>>() {
            @Override
            public void call(List<FilterDialog.Filter> filters) {
                // With at least one status chosen, the slot label combines the base text with the
                // number of selections; a null or empty list clears the slot.
                if(!CollectionHelper.isEmpty(filters))
                {
                    filterView.setCurrentFilter(0, ShareHelper.getFilterMenuText(_filters[0].text, filters.size()));
                }
                else
                    filterView.clearCurrentFilter(0);
                // Selected statuses are folded into a single string by
                // RecruitHelper.getFilterString. The item listener splits it back with
                // ShareHelper.getListByComma to preselect the dialog.
                _filter = new JobFilterValue(_filter.search, RecruitHelper.getFilterString(filters), _filter.start, _filter.end);
                filterView.enableReset(_filter.isSearch());
                _sync();
            }
        });

        filterView.setResetListener(new Action0() {
            @Override
            public void call() {
                // Reset swaps in a fresh empty filter and clears both dialogs so their selections
                // match it before the list is resynced.
                _filter = new JobFilterValue();
                _filterSource.onNext(_filter);
                _statusDialog.clearFilter();
                _dateDialog.reset();
                _sync();
            }
        });

        filterView.setItemListener(new Action2<Integer, Boolean>() {
            @Override
            public void call(Integer idx, Boolean ignored) {
                // Index 0 reopens the status dialog with the statuses already held in
                // _filter.status preselected; index 1 opens the date dialog.
                if(idx == 0)
                {
                    _statusDialog.selectFilters(ShareHelper.getListByComma(_filter.status));
                    _statusDialog.show();
                }
                else if(idx == 1)
                {
                    _dateDialog.showDialog();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                dataView,
                moreDataView,
                //UI changed
                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent data) {
                        // _sync sets isSync to false before starting a SyncJobAction. It turns
                        // true again here when a lifecycle event for any SyncJobAction arrives,
                        // and then the UI is redrawn.
                        if(data != null && data.action instanceof SyncJobAction)
                        {
                            isSync = true;
                            updateUI();
                        }
                    }
                },
                //Status
                new SubscriptionInfo<List<JobStatus>>() {
                    @Override
                    protected Observable<List<JobStatus>> createDataSource() {
                        return RecruitHelper.obsJobStatus();
                    }

                    @Override
                    protected void onDataChanging(List<JobStatus> data) {
                        // The status list can arrive before onInitView creates the dialog, so a
                        // null dialog is skipped.
                        if(_statusDialog != null)
                            _statusDialog.bindFilter(data);
                    }
                }
        };
    }

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // On each resume, every RecruitState from the Kotlin-side helper is forwarded into the
        // Java RecruitHelper.SUBJECT. An error ends the subscription and the empty consumer takes
        // no further action.
        lifeCycle.addOnResume(()-> {
            io.reactivex.Observable<RecruitState> obs = drataren.workmates.kotlin.recruit.store.RecruitHelper.INSTANCE.getObsState();
            disposable = null;
            if (obs != null) {
                disposable = obs.subscribe(
                        (Consumer<RecruitState>) (data) -> RecruitHelper.SUBJECT.onNext(data),
                        (Consumer<Throwable>) (error) -> {
                        });
            }
        });

        // Disposing on pause keeps forwarding limited to the resumed period, so each resume starts
        // with a single subscription.
        lifeCycle.addOnPause(()-> {
            if(disposable != null)
                disposable.dispose();
            disposable = null;
        });
    }

    @Override
    protected ActionBase action() {
        // Each LoadChange load also starts a job status sync, which refreshes the status dialog's
        // choices through the status subscription.
        new SyncJobStatusAction().start();
        return new SyncJobAction(_filter, LoadType.LoadChange);
    }

    @Override
    protected ActionBase nextAction() { return new SyncJobAction(_filter, LoadType.LoadMore); }

    @Override
    protected ActionBase previousAction() {
        return new SyncJobAction(_filter, LoadType.Latest);
    }

    @Override
    protected Observable<Boolean> obsMore() {
        RecruitStore store = StoreFactory.get(RecruitStore.class);
        // Maps each job store state to whether more pages exist. _filter is read inside the map,
        // so the latest filter is used. Returns null when no RecruitStore is available.
        return store == null ? null : store.obsJobs.map(new Func1<DetectState<Job>, Boolean>() {
            @Override
            public Boolean call(DetectState<Job> state) {
                return RecruitHelper.hasMoreItems(state, _filter);
            }
        });
    }

    @Override
    protected Observable<Collection<JobUIModel>> obsData() {
        // The UI source re-derives the job list each time _filterSource emits a filter.
        return new RecruitUISource().getJobs(_filterSource.asObservable());
    }

    @Override
    protected HeaderAndFooterRecyclerAdapter<JobUIModel, JobViewHolder> getAdapter() {
        return new JobAdapter();
    }

    @Override
    protected boolean isSearch() { return _filter.isSearch(); }

    @Override
    protected boolean isAction(ActionBase act, Throwable exception) {
        // Only SyncJobAction results are claimed here, and hasData is copied from that action.
        boolean ok = act instanceof SyncJobAction;
        if(ok)
            hasData = ((SyncJobAction) act).hasData();
        return ok;
    }

    @Override
    public void executeSearch(String query) {
        // The query is lowercased and trimmed, so "  Nurse " becomes "nurse"; a null query stays
        // null. Status and dates are kept.
        _filter = new JobFilterValue(query == null ? null : query.toLowerCase().trim(), _filter.status, _filter.start, _filter.end);
        _sync();
    }

    private void _sync()
    {
        // The new filter is pushed before the sync starts, so the list is re-filtered locally
        // while the fetch for the same filter runs.
        isSync = false;
        _filterSource.onNext(_filter);
        new SyncJobAction(_filter, LoadType.Latest).start();
    }
}
