/*
 * Serializable set of seven free-text profile answers, each nullable and null until assigned, so
 * readers must handle any missing answer.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeeSpotlight : Serializable{
    var animal : String? = null
    var doingNow  : String? = null
    var wishToDo  : String? = null
    var favorites  : String? = null
    var anotherJob  : String? = null
    var doingBefore  : String? = null
    var hiddenTalent  : String? = null
}
