package drataren.workmates.kotlin.employee.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.employee.model.GhostWriterChannel

/**
 * Maps a channel to its id. A null channel or id yields "", and any other type throws
 * ClassCastException.
 */
internal class GetGWChannelMapFunction : IFunction1<Any?, String> {
    override fun call(params: Any?): String {
        return (params as GhostWriterChannel?)?.id ?: ""
    }
}
