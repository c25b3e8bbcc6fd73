package drataren.workmates.recruit.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.model.JobFilterValue;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectPageModel;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;

import rx.Observable;

/**
 * Loads one page of jobs matching a JobFilterValue into RecruitStore and records whether the store
 * holds any jobs afterwards. backgroundExecutor derives the page index and last date from the
 * store's current jobState through calPagingModel, then requests the job URL with the filter
 * fields. applyChangeOnBackground merges the page according to the load type and filter, then sets
 * the data flag from the updated state. hasData() returns false until that change has been
 * applied.
 */
public class SyncJobAction extends ReadyStateAsyncActionBase<RecruitStore.State, RecruitStore.Model, DetectResult<Job>>
{
    private final JobFilterValue _filter;
    private final int _pageSize;
    private final LoadType _type;
    /**
     * This field is not final because applyChangeOnBackground writes it after the request
     * completes.
     */
    private boolean _hasData;

    public SyncJobAction(JobFilterValue filter, LoadType loadType)
    {
        _filter = filter;
        _pageSize = 20;
        _type = loadType;
    }

    @Override
    protected Observable<DetectResult<Job>> backgroundExecutor(RecruitStore.Model model)
    {
        Type type = new TypeToken<DetectResult<Job>>(){}.getType();
        // The paging position comes from the existing jobState, so it depends on what earlier
        // loads already stored.
        DetectPageModel pageModel = ShareHelper.calPagingModel(_type, _pageSize, _filter, model.jobState);

        return NetworkHelper.rx_2.get(true,
                type,
                WebApiUrl.getRecruitJobUrl(_type,
                        _filter.search,
                        _filter.status,
                        _filter.start,
                        _filter.end,
                        pageModel.pageIndex,
                        _pageSize,
                        pageModel.lastDate),
                null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, DetectResult<Job> jobs)
    {
        state.updateJobs(jobs, _type, _filter.code, _filter.isSearch());
        // This is read after updateJobs, so it reflects the merged state rather than only the page
        // just received.
        _hasData = state.hasJobs();
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore()
    {
        return StoreFactory.get(RecruitStore.class);
    }

    public boolean hasData()
    {
        return _hasData;
    }
}
