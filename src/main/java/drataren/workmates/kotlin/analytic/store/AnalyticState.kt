/*
 * JSON-backed state holding the ordered queue of analytic batches waiting to be uploaded. Both
 * change methods swap in a new immutable list and return a cloned state.
 */
package drataren.workmates.kotlin.analytic.store

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.database.store.JsonState
import drataren.workmates.kotlin.analytic.model.AnalyticPostData

class AnalyticState : JsonState<AnalyticState>() {
    var posts: ImmutableList<AnalyticPostData> = ImmutableList()

    /**
     * Null when the queue is empty, otherwise its head.
     */
    val firstPostData: AnalyticPostData?
        get() = if (posts.isEmpty()) null else posts.first()

    public override fun clone(): Any {
        return super.clone()
    }

    fun removeFirstPostData() : AnalyticState {
        posts = posts.deleteFirst()
        return cloneState()
    }

    fun addPostData(data: AnalyticPostData): AnalyticState {
        posts = posts.update(data)
        return cloneState()
    }
}
