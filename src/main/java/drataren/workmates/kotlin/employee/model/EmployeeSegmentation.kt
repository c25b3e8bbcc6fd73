/*
 * Serializable pair of nullable string lists, named like the INBOX and DIRECTORY SegmentationType
 * values.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeeSegmentation : Serializable{
    var inbox : ArrayList<String>? = null
    var directory : ArrayList<String>? = null
}
