package drataren.android.framework

import com.google.gson.JsonSerializer
import java.util.Date

/**
 * Process-wide mutable settings; each field stays null or false until assigned.
 */
object StoreConfig {
    var isInitialize: Boolean = false
    var fileDir: String? = null
    var storeDir: String? = null
    var dateSerializer: JsonSerializer<Date>? = null
}
