/*
 * Singleton JsonStore that owns one AuthState. Each setter changes the current state in place,
 * then calls saveState, which persists through saveData and then calls nextState. Getters read the
 * state directly and give null when there is no state.
 */
package drataren.workmates.kotlin.auth.store

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.database.store.JsonStore
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.auth.model.TerminologyModel
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.social.ui.SignatureActivity

class AuthStore private constructor() : JsonStore<AuthState>(true) {
    override fun newState(): AuthState {
        return AuthState()
    }

    /**
     * A null state is skipped, so nothing is saved and nextState is not called.
     */
    private fun saveState(state: AuthState?) {
        if (state == null) {
            return
        }
        super.saveData(state)
        nextState()
    }

    /**
     * Resets all fields including employee. removeData below keeps employee.
     */
    fun clearInfo() {
        state?.clearData()
        saveState(state)
    }

    fun removeData() {
        state?.removeData()
        saveState(state)
    }

    val userId: String?
        get() = state?.userId

    val apiToken: String?
        get() = state?.token

    fun getInboxToken(): String? {
        return state?.inboxToken
    }

    var employee: Employee?
        get() = state?.employee
        set(employee) {
            state?.employee = employee
            saveState(state)
        }

    val employeeId: String?
        get() = state?.employee?.id

    fun getSignType(): SignatureActivity.SignType? {
        return state?.signType
    }

    fun setApiToken(token : String?) {
        state?.token = token
        saveState(state)
    }

    fun setSignType(type: SignatureActivity.SignType?) {
        state?.signType = type
        saveState(state)
    }

    /**
     * Does the same as setApiToken: it sets the token and saves.
     */
    fun setLoginInfo(token : String?) {
        state?.token = token
        saveState(state)
    }

    fun setInboxToken(token : String?){
        state?.inboxToken = token
        saveState(state)
    }

    fun setCurrentUserId(id: String?) {
        state?.userId = id
        saveState(state)
    }

    /**
     * If id and employeeId are both null, this returns true.
     */
    fun isCurrent(id: String?): Boolean {
        return id == employeeId
    }

    fun setInfo(token : String?, employee: Employee?) {
        state?.employee = employee
        state?.token = token
        saveState(state)
    }

    /**
     * The stored ImmutableList is returned as an ArrayList.
     */
    fun getTerminologies(): ArrayList<TerminologyModel>? {
        return state?.terminologies
    }

    fun setTerminologies(list: ArrayList<TerminologyModel>?) {
        list ?: return
        state?.terminologies = ImmutableList(list)
        saveState(state)
    }

    /**
     * The entity name is compared ignoring case, and code must equal cultureId as compared by
     * StringHelper.equals. If the state, the entity or the culture is missing, the result is null.
     */
    fun getTerminology(entityName: String, code: String): String? {
        return state?.terminologies?.find { StringHelper.equals(it.entityName, entityName, true) }?.terminologies?.find { StringHelper.equals(code, it.cultureId) }?.value
    }

    override fun hasClear(): Boolean {
        return false
    }

    override fun jsonClass(): Class<AuthState> {
        return AuthState::class.java
    }

    companion object {
        /**
         * The instance field lets Java callers read AuthStore.instance as a static field.
         * getInstance gives Java callers a method form as well.
         */
        @JvmField
        val instance = AuthStore()

        fun getInstance(): AuthStore = instance
    }
}
