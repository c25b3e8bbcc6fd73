/*
 * Holds one pending notification in shared state and announces its kind through messageSubject.
 * setMessage and setKudos store their data and push MESSAGE or KUDOS; showMessage builds and shows
 * the snackbar text for the given type, clears every stored field and pushes NONE. Because
 * messageSubject is a BehaviorSubject, a subscriber that arrives late still sees the last pushed
 * type until showMessage resets it.
 */
package drataren.workmates.kotlin.share.helper

import android.content.res.Resources
import android.text.SpannableStringBuilder
import io.reactivex.subjects.BehaviorSubject
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.model.MessageType
import drataren.workmates.shared.ui.SnackBarMessage

object MessageHelper {
    private var message: String? = null
    private var number = 0
    private var employeeIds: List<String>? = null
    private var isPending = false

    val messageSubject = BehaviorSubject.createDefault(MessageType.NONE)

    /**
     * Returns an empty string when index is outside list or the employee is not in the map.
     */
    private fun getFirstName(
        employeeMap: HashMap<String, Employee>,
        list: List<String>,
        index: Int
    ): String {
        val employeeId = if (index > -1 && index < list.size)
            list[index]
        else
            ""
        return employeeMap[employeeId]?.firstName ?: ""
    }

    fun setMessage(msg: String?) {
        message = msg
        messageSubject.onNext(MessageType.MESSAGE)
    }

    fun showMessage(resources: Resources, type: MessageType) {
        when (type) {
            MessageType.MESSAGE -> {
                SnackBarMessage.showNotification(message)
            }
            MessageType.KUDOS -> {
                val store = StoreFactory.getStore(EmployeeStore::class.java)
                val employeeMap = store?.currentState?.employeeMap

                // With no employee map nothing is shown, yet the state below is still reset.
                employeeMap?.let {
                    val list = employeeIds ?: ArrayList()
                    val count = list.size

                    // Pending kudos, or a number above zero with the spending limit off, give
                    // msg_kudosPointGiven; a number above zero with the limit on gives a text with
                    // number and the first recipient's name; otherwise the text depends on how
                    // many ids were given.
                    val displayMessage = when {
                        isPending ->
                            resources.getString(R.string.msg_kudosPointGiven)
                        number > 0 -> {
                            if (SettingHelper.isSpendingLimitEnabled()) {
                                val name = getFirstName(it, list, 0)
                                LocalizeHelper.strFormat(
                                    ShareHelper.getString(
                                        resources,
                                        ShareHelper.getResStringId(
                                            number,
                                            R.string.You_have_given_a_kudos_with_number_point_to_name,
                                            R.string.You_have_given_a_kudos_with_number_points_to_name
                                        )
                                    ), number, name
                                )
                            } else
                                resources.getString(R.string.msg_kudosPointGiven)
                        }
                        else -> {
                            // A count of 0 or 1 names one recipient (empty when there is none), 2
                            // names both, and more gives the first name plus the rest as a number,
                            // e.g. four ids give the first name and 3.
                            val name = getFirstName(it, list, 0)
                            when {
                                count < 2 ->
                                    LocalizeHelper.strFormat(
                                        ShareHelper.getString(
                                            resources,
                                            R.string.You_have_successfully_given_a_kudos_to_name
                                        ), name
                                    )
                                count == 2 ->
                                    LocalizeHelper.strFormat(
                                        ShareHelper.getString(
                                            resources,
                                            R.string.You_have_successfully_given_a_kudos_to_name_and_name
                                        ), name, getFirstName(it, list, 1)
                                    )
                                else ->
                                    LocalizeHelper.strFormat(
                                        ShareHelper.getString(
                                            resources,
                                            R.string.You_have_successfully_given_a_kudos_to_name_and_others
                                        ), name, count - 1
                                    )
                            }
                        }
                    }

                    val builder = SpannableStringBuilder()
                    // Markup is resolved with no LocalizeFunc, and toString drops the spans, so
                    // only plain text reaches the snackbar and a link shows as its text.
                    LocalizeHelper.format(displayMessage, builder, null)

                    SnackBarMessage.showNotification(builder.toString())
                }
            }
            else -> {
            }
        }

        // The reset runs for every type, including NONE.
        number = 0
        message = null
        employeeIds = null
        isPending = false
        messageSubject.onNext(MessageType.NONE)
    }

    fun setKudos(
        list: List<String>?,
        number: Int,
        isPending: Boolean
    ) {
        // Only the kudos fields are overwritten; a stored message stays until showMessage clears
        // it.
        this.employeeIds = list
        this.isPending = isPending
        this.number = number
        messageSubject.onNext(MessageType.KUDOS)
    }
}
