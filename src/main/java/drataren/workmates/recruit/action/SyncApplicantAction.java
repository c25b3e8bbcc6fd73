/*
 * Loads one page of applicants, either across all jobs or for a single job, filtered by an
 * ApplicantFilterValue, and writes it into RecruitStore state. backgroundExecutor receives the
 * store model and picks the paging state for the scope: the global applicantState when the job id
 * is empty, otherwise that job's entry. It derives the page index and last date from that state
 * and requests the applicant URL. applyChangeOnBackground repeats the same job-id test to route
 * the result into the global or per-job list.
 */
package drataren.workmates.recruit.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.Applicant;
import drataren.workmates.recruit.model.ApplicantFilterValue;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectPageModel;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;

import rx.Observable;

public class SyncApplicantAction extends ReadyStateAsyncActionBase<RecruitStore.State, RecruitStore.Model, DetectResult<Applicant>>
{
    private final ApplicantFilterValue _filter;
    private final int _pageSize;
    private final LoadType _type;
    private final String _jobId;

    public SyncApplicantAction(String jobId, ApplicantFilterValue filter, LoadType loadType)
    {
        _filter = filter;
        // The page size is fixed at 20 and is used both for the paging calculation and in the
        // request URL.
        _pageSize = 20;
        _jobId = jobId;
        _type = loadType;
    }

    @Override
    protected Observable<DetectResult<Applicant>> backgroundExecutor(RecruitStore.Model model)
    {
        Type type = new TypeToken<DetectResult<Applicant>>() {}.getType();
        DetectPageModel pageModel;
        if (StringHelper.isEmpty(_jobId))
        {
            pageModel = ShareHelper.calPagingModel(_type, _pageSize, _filter, model.applicantState);
        }
        else
        {
            // When no entry exists yet for this job, the map lookup yields null, and that null is
            // passed on to calPagingModel.
            DetectState<Applicant> state = model.jobApplicants.get(_jobId);
            pageModel = ShareHelper.calPagingModel(_type, _pageSize, _filter, state);
        }

        // Every filter field plus the computed page index and last date go into the URL. The job
        // id is passed even when it is empty.
        return NetworkHelper.rx_2.get(true,
                type,
                WebApiUrl.getRecruitApplicantUrl(
                        _jobId, _type, _filter.search, _filter.status, _filter.applyStart, _filter.applyEnd,
                        _filter.updateStart, _filter.updateEnd, pageModel.pageIndex, _pageSize, pageModel.lastDate),
                null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, DetectResult<Applicant> tasks)
    {
        if (StringHelper.isEmpty(_jobId))
        {
            // The load type, filter code and search flag travel with the page so the state update
            // can place it.
            state.updateApplicants(tasks, _type, _filter.code, _filter.isSearch());
        }
        else
        {
            state.updateJobApplicants(_jobId, tasks, _type, _filter.code, _filter.isSearch());
        }
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore()
    {
        return StoreFactory.get(RecruitStore.class);
    }
}
