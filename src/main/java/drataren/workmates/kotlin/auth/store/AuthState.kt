/*
 * Session data that AuthStore persists as JSON. The fields are mutable, so AuthStore changes them
 * in place and then saves.
 */
package drataren.workmates.kotlin.auth.store

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.auth.model.TerminologyModel
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.social.ui.SignatureActivity

class AuthState : IJsonState {
    var userId: String? = null
    var token : String? = null
    var inboxToken : String? = null
    var employee: Employee? = null
    var signType: SignatureActivity.SignType? = null
    var terminologies: ImmutableList<TerminologyModel>? = null

    /**
     * Clears every field: removeData resets all fields but employee, and this then resets employee
     * too.
     */
    fun clearData() {
        removeData()
        employee = null
    }

    fun removeData() {
        userId = null
        inboxToken = null
        terminologies = null
        token = null
        signType = null
    }
}
