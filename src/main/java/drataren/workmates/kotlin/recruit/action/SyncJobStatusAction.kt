/*
 * Fetches the job status list over the network and folds it into the recruit store's state:
 * executeAsync produces the list, and applyAsyncChanged turns the current state plus that list
 * into the next state.
 */
package drataren.workmates.kotlin.recruit.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.recruit.model.JobStatus
import drataren.workmates.kotlin.recruit.store.RecruitState
import drataren.workmates.kotlin.recruit.store.RecruitStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncJobStatusAction : AsyncAction<RecruitState, List<JobStatus>>() {

	override fun getStore(): StoreBase<RecruitState>? = StoreFactory.getStore(RecruitStore::class.java)

	/**
	 * The anonymous TypeToken subclass keeps the generic List<JobStatus> type at runtime, so Gson
	 * can parse the JSON into that list type.
	 */
	override fun executeAsync(): Observable<List<JobStatus>> =
			NetworkHelper.obsGet(UrlHelper.jobStatusUrl(),
					object: TypeToken<List<JobStatus>>() {}.type)

	override fun applyAsyncChanged(state: RecruitState?, updated: List<JobStatus>?): RecruitState? =
			state?.updateJobStatuses(updated)
}
