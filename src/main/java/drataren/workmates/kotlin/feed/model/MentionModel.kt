/*
 * Records a mention: an employee id and its start and end offsets.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import drataren.workmates.kotlin.employee.model.Employee

class MentionModel(

    val employeeId: String,

    val start: Int,

    val end: Int,
) : Serializable {
    /**
     * Not serialized.
     */
    @Transient
    var employee: Employee? = null
}
