/*
 * Uploads queued analytic batches one at a time: the head batch is serialized to JSON and posted,
 * and the response is reduced to a success flag. On success the batch is dropped and another run
 * is started while batches remain.
 */
package drataren.workmates.kotlin.analytic.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.analytic.store.AnalyticState
import drataren.workmates.kotlin.analytic.store.AnalyticStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class UpdateAnalyticPostAction : StateAsyncAction<AnalyticState, Boolean>() {
    override fun getStore(): StoreBase<AnalyticState> {
        return StoreFactory.getStore(AnalyticStore::class.java)
    }

    override fun executeAsync(state: AnalyticState?): Observable<Boolean>? {
        val firstPostData = state?.firstPostData
        // An empty queue gives no observable, so nothing is posted.
        if (firstPostData == null) return null
        val url = UrlHelper.postReachUrl()
        val json = JsonHelper.serialize(firstPostData)
        return NetworkHelper.obsPost(url, json).map { resp -> resp.isSuccess }
    }

    /**
     * Returns true only for other instances of this same upload action.
     */
    override fun sequence(action: ActionBase<*>): Boolean {
        return action is UpdateAnalyticPostAction
    }

    override fun applyAsyncChanged(state: AnalyticState?, updated: Boolean?): AnalyticState? {
        if (updated == true) {
            val nextState = state?.removeFirstPostData()
            // Keep sending while queued batches remain
            if (nextState?.firstPostData != null) {
                UpdateAnalyticPostAction().start()
            }
            return nextState
        }
        // On failure or a null result the state is kept as is, so the batch stays at the head and
        // is sent again by a later run.
        return state
    }
}
