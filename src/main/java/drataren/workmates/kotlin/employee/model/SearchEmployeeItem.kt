/*
 * Serializable search hit with a non-null id that defaults to empty and an optional member type.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

import drataren.workmates.group.model.constants.MemberType

class SearchEmployeeItem : Serializable{
    var id : String = ""
    var memberType : MemberType? = null
}
