/*
 * Holds process-wide mutable settings in a singleton: an initialized flag, two nullable directory
 * paths and an optional Gson serializer for Date values.
 */
package drataren.android.framework

import com.google.gson.JsonSerializer
import java.util.Date

object StoreConfig {
    private var initialize: Boolean = false
    private var fileDir: String? = null
    fun isInitialize() = initialize
    fun setInitialize(value: Boolean) { initialize = value }
    fun getFileDir() = fileDir
    fun setFileDir(value: String?) { fileDir = value }
    var storeDir: String? = null
    var dateSerializer: JsonSerializer<Date>? = null
}
