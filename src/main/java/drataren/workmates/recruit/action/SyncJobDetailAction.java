/*
 * Fetches a single job by its id and stores it through state.updateJob. The response maps to the
 * plain Job class, so no TypeToken is needed. Nothing from the current store is read before the
 * request.
 */
package drataren.workmates.recruit.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncJobDetailAction extends AsyncActionBase<RecruitStore.State, Job>
{
    private final String _jobId;

    public SyncJobDetailAction(String jobId)
    {
        _jobId = jobId;
    }

    @Override
    protected Observable<Job> backgroundExecutor()
    {
        // The job id is placed into the URL as given, with no check for an empty value.
        return NetworkHelper.rx_2.get(true, Job.class, WebApiUrl.getJobById(_jobId), null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, Job job)
    {
        state.updateJob(job);
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore()
    {
        return StoreFactory.get(RecruitStore.class);
    }
}
