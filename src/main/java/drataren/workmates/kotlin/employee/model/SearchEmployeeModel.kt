/*
 * Serializable search result holding a code, the matched ids, an optional next page index and an
 * id-to-MemberType map. isLoading is a separate mutable flag that starts as false.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable
import java.util.HashMap

import drataren.workmates.group.model.constants.MemberType

class SearchEmployeeModel : Serializable{
    var code : Long = 0
    var ids: ArrayList<String>? = null
    var nextPageIndex : Int? = null
    var memberMap: HashMap<String, MemberType>? = null

    var isLoading = false
}
