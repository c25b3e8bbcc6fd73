/*
 * Writes info and error messages to Android Logcat under one tag, but only after setDebug(true);
 * until then every call does nothing. Parameters are joined with spaces, with null shown as NULL.
 */
package drataren.android.framework.helper

import android.util.Log

object LogHelper {
    private const val TAG = "logHelper"

    private var isDebug = false

    private fun parseParams(vararg params: Any?) : String {
        val builder = StringBuilder()
        for (param in params) {
            // Each value is followed by a space, so ("a", null) gives "a NULL ".
            builder.append(param ?: "NULL").append(" ")
        }
        return builder.toString()
    }

    /**
     * Set debug
     */
    fun setDebug(value: Boolean) {
        isDebug = value
    }

    /**
     * Show log
     */
    fun info(vararg params: Any?) {
        if (isDebug) {
            val content = parseParams(*params)
            Log.i(TAG, content)
        }
    }

    /**
     * Show error
     */
    fun error(throwable: Throwable?) {
        if (isDebug && throwable != null) {
            // Only the exception class name and message are logged, not the stack trace.
            val content = parseParams(throwable.javaClass.name, throwable.message)
            Log.e(TAG, content)
        }
    }

    fun error(prefix: String?, throwable: Throwable?) {
        if (isDebug && throwable != null) {
            val content = parseParams(prefix, throwable.javaClass.name, throwable.message)
            Log.e(TAG, content)
        }
    }
}
