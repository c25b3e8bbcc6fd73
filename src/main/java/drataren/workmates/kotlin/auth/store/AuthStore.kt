package drataren.workmates.kotlin.auth.store

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.database.store.JsonStore
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.auth.model.TerminologyModel
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.social.ui.SignatureActivity

/**
 * Single shared instance; every setter mutates the current state and then persists it through
 * saveState.
 */
class AuthStore private constructor() : JsonStore<AuthState>(true) {
    override fun newState(): AuthState {
        return AuthState()
    }

    /**
     * A null state is skipped; otherwise the whole state is saved first, then nextState is called.
     */
    private fun saveState(state: AuthState?) {
        if (state == null) {
            return
        }
        super.saveData(state)
        nextState()
    }

    fun clearInfo() {
        getState()?.clearData()
        saveState(getState())
    }

    fun removeData() {
        getState()?.removeData()
        saveState(getState())
    }

    fun getUserId(): String? {
        return getState()?.userId
    }

    fun getApiToken(): String? {
        return getState()?.token
    }

    fun getInboxToken(): String? {
        return getState()?.inboxToken
    }

    fun getEmployee(): Employee? {
        return getState()?.employee
    }

    fun getEmployeeId(): String? {
        return getState()?.employee?.id
    }

    fun getSignType(): SignatureActivity.SignType? {
        return getState()?.signType
    }

    fun setApiToken(token : String?) {
        getState()?.token = token
        saveState(getState())
    }

    fun setSignType(type: SignatureActivity.SignType?) {
        getState()?.signType = type
        saveState(getState())
    }

    /**
     * Same effect as setApiToken: only the token is set.
     */
    fun setLoginInfo(token : String?) {
        getState()?.token = token
        saveState(getState())
    }

    fun setInboxToken(token : String?){
        getState()?.inboxToken = token
        saveState(getState())
    }

    fun setCurrentUserId(id: String?) {
        getState()?.userId = id
        saveState(getState())
    }

    /**
     * Compares with the employee id, not userId; two nulls are equal, so with no employee a null
     * id counts as current.
     */
    fun isCurrent(id: String?): Boolean {
        return id == getEmployeeId()
    }

    fun setEmployee(employee: Employee?) {
        getState()?.employee = employee
        saveState(getState())
    }

    /**
     * Sets employee and token, then saves once for both.
     */
    fun setInfo(token : String?, employee: Employee?) {
        getState()?.employee = employee
        getState()?.token = token
        saveState(getState())
    }

    fun getTerminologies(): ArrayList<TerminologyModel>? {
        return getState()?.terminologies as ArrayList<TerminologyModel>?
    }

    fun setTerminologies(list: ArrayList<TerminologyModel>?) {
        // A null list returns early instead of clearing stored terminologies; removeData or
        // clearInfo clear them.
        list ?: return
        getState()?.terminologies = ImmutableList(list)
        saveState(getState())
    }

    /**
     * Returns null when nothing is loaded, the entity name has no match, or the code matches no
     * cultureId.
     */
    fun getTerminology(entityName: String, code: String): String? {
        return getState()?.terminologies?.find { StringHelper.equals(it.entityName, entityName, true) }?.terminologies?.find { StringHelper.equals(code, it.cultureId) }?.value
    }

    override fun hasClear(): Boolean {
        return false
    }

    override fun jsonClass(): Class<AuthState> {
        return AuthState::class.java
    }

    companion object {
        val instance = AuthStore()
    }
}
