/*
 * Search request holding text, a page index, two flags and include and exclude SearchEmployeeParam
 * criteria.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

import kotlin.jvm.Transient

class SearchEmployeeParams : Serializable{
    /**
     * Transient, so Java serialization and Gson skip it; each new instance takes its creation time
     * in milliseconds.
     */
    @Transient
    var code : Long = System.currentTimeMillis()
    var search : String = ""
    var pageIndex = 0
    var segmentationType : String? = null
    var includeMemberType = false
    var searchFullNameOnly = false

    var includeCriteria : SearchEmployeeParam? = null
    var excludeCriteria : SearchEmployeeParam? = null
}
