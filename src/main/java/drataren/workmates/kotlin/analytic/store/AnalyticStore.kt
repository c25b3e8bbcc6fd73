/*
 * Store for the analytic state, read from JSON as AnalyticState and starting from an empty state
 * when a new one is needed.
 */
package drataren.workmates.kotlin.analytic.store

import drataren.android.framework.database.store.JsonStore
import drataren.workmates.kotlin.analytic.action.UpdateAnalyticPostAction

class AnalyticStore : JsonStore<AnalyticState>() {
    override fun onInitState(s: AnalyticState?) {
        super.onInitState(s)
        // If the loaded state already holds queued batches, uploading starts right away.
        if (s?.firstPostData != null) {
            UpdateAnalyticPostAction().start()
        }
    }

    override fun newState(): AnalyticState {
        return AnalyticState()
    }

    override fun jsonClass(): Class<AnalyticState> {
        return AnalyticState::class.java
    }
}
