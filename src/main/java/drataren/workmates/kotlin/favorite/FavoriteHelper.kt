package drataren.workmates.kotlin.favorite

import com.google.gson.reflect.TypeToken
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.employee.model.EmployeeListItem
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.shared.business.WebApiUrl

object FavoriteHelper {
    /**
     * A known id is returned without any network call. The result is null when the request yields
     * nothing or no list is named "favorites". A matching list with no id gives 0.
     */
    fun getFavoriteListId(id: Long?): Long? {
        if (id != null) {
            return id
        } else {
            // Look up the employee list named "favorites"; the last match wins
            var favoriteListId: Long? = null
            val url = WebApiUrl.getEmployeeListsUrl()
            val type = object : TypeToken<List<EmployeeListItem>>() {}.type
            val list = NetworkHelper.get<List<EmployeeListItem>>(url, type)
            if (list != null && list.isNotEmpty()) {
                for (i in list) {
                    if (StringHelper.equals(i.name, "favorites", true)) {
                        favoriteListId = i.id ?: 0
                    }
                }
            }
            return favoriteListId
        }
    }

    /**
     * The ids as comma-separated JSON strings, to be placed between the brackets of a JSON array.
     */
    @JvmStatic
    fun getEncryptedIds(ids: Array<String>?): String {
        return ids?.joinToString(",") { "\"$it\"" } ?: ""
    }
}
