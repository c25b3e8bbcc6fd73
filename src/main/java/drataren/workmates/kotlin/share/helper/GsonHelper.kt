package drataren.workmates.kotlin.share.helper

import com.google.gson.GsonBuilder
import drataren.android.framework.helper.LogHelper
import java.lang.reflect.Type

object GsonHelper {
    /**
     * Reads json as the given type, with dates in DateHelper.getIso8601StringDate(). Null or
     * unreadable json gives null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String?, type: Type): T {
        if (json == null) return null as T
        return try {
            GsonBuilder().setDateFormat(DateHelper.getIso8601StringDate()).create().fromJson<T>(json, type)
        } catch (e: Throwable) {
            LogHelper.error(e)
            null as T
        }
    }
}
