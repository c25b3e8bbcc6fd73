/*
 * Serializable bundle of per-group channel entries and administrator post settings, both nullable.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class GhostWriterPermission : Serializable{
    var groups: ArrayList<GhostWriterChannel>? = null
    var administratorSettings: PostAdministratorSetting? = null
}
