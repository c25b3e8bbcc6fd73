/*
 * Fetches the full list of applicant statuses and passes it to state.updateApplicantStatus. It
 * takes no arguments and always issues the request, without reading the current store contents.
 */
package drataren.workmates.recruit.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncApplicantStatusAction extends AsyncActionBase<RecruitStore.State, List<ApplicantStatus>>
{
    @Override
    protected Observable<List<ApplicantStatus>> backgroundExecutor()
    {
        // The TypeToken keeps the generic List<ApplicantStatus> type, which is lost at runtime by
        // erasure.
        Type type = new TypeToken<List<ApplicantStatus>>() {}.getType();
        return NetworkHelper.rx_2.get(type, WebApiUrl.getApplicantStatusUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(RecruitStore.State state, List<ApplicantStatus> applicantStatus)
    {
        state.updateApplicantStatus(applicantStatus);
    }

    @Override
    protected StoreBase<RecruitStore.State> getStore()
    {
        return StoreFactory.get(RecruitStore.class);
    }
}
