/*
 * Async action that asks the server for kudos point data for a set of employees and stores the
 * result in KudosStore. It first POSTs the IDs as a JSON list under "receivingEmployeeIds" to a
 * check endpoint and, only if that succeeds, GETs the points model. The observable emits at most
 * once and always completes. The applied model is also cached so callers can read it through
 * getKudosPointModel after the action has run.
 */
package drataren.workmates.kotlin.kudos.action

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.kudos.model.KudosPointModel
import drataren.workmates.kotlin.kudos.store.KudosState
import drataren.workmates.kotlin.kudos.store.KudosStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncKudosGroupPointsAction(private val employeeIds: List<String>) : AsyncAction<KudosState, KudosPointModel>() {
    /**
     * Stays null until applyAsyncChanged runs, which is what getKudosPointModel returns before
     * then.
     */
    private var pointModel: KudosPointModel? = null

    override fun getStore(): StoreBase<KudosState>? {
        return StoreFactory.getStore<KudosStore>(KudosStore::class.java)
    }

    override fun executeAsync(): Observable<KudosPointModel> {
        return Observable.create { emitter: ObservableEmitter<KudosPointModel> ->
            val jsonList = JsonHelper.serialize(employeeIds)
            val subData = JsonHelper.jsonListString("receivingEmployeeIds", jsonList ?: "")
            var points: KudosPointModel? = null

            // If the POST fails, or the GET yields null, nothing is emitted and the observable
            // just completes, so applyAsyncChanged is not called with a value.
            if (NetworkHelper.post(UrlHelper.checkKudosPointUrl(), subData).isSuccess) {
                points = NetworkHelper.get(UrlHelper.getKudosPointsUrl(), KudosPointModel::class.java) as KudosPointModel?
            }

            if (points != null) {
                emitter.onNext(points)
            }
            emitter.onComplete()
        }
    }

    override fun applyAsyncChanged(state: KudosState?, updated: KudosPointModel?): KudosState? {
        // Cached before the state check, so the getter reflects the delivered model even when the
        // store state is null.
        pointModel = updated
        return state?.updateKudosGroupPoints(updated)
    }

    fun getKudosPointModel(): KudosPointModel? {
        return pointModel
    }
}
