/*
 * Turns a map of post ids to reach counts into one upload batch queued on the analytic state, then
 * starts the upload action, which sends whatever batch is at the head of the queue.
 */
package drataren.workmates.kotlin.analytic.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.analytic.model.AnalyticPostData
import drataren.workmates.kotlin.analytic.model.AnalyticPostModel
import drataren.workmates.kotlin.analytic.store.AnalyticState
import drataren.workmates.kotlin.analytic.store.AnalyticStore
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class AddAnalyticPostAction(private val map: HashMap<String, Int>, private val date: Date? = null) :
        ActionBase<AnalyticState>() {
    override fun getStore(): StoreBase<AnalyticState> {
        return StoreFactory.getStore(AnalyticStore::class.java)
    }

    override fun applyChanged(state: AnalyticState?): AnalyticState? {
        val actions = ArrayList<AnalyticPostModel>()
        // Each map entry becomes one model, so an empty map still adds an empty batch.
        for (item in map) {
            val model = AnalyticPostModel(item.key, item.value)
            actions.add(model)
        }
        val data = AnalyticPostData(actions, date)
        // With a null state the result is null, but the upload below is still started.
        val nextState = state?.addPostData(data)
        UpdateAnalyticPostAction().start()
        return nextState
    }
}
