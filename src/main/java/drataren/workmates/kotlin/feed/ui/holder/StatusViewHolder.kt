/*
 * Renders a feed entry about an employee's leave or availability status on top of the shared
 * text-feed layout. bindData lets the parent bind first, then puts a status icon on the profile
 * view and a status-specific background on the main view. employeeText builds the author's
 * sentence in three steps: it picks an end date, chooses a present-tense or past-tense template
 * depending on whether the status is still active, and passes the template to
 * LocalizeHelper.format. That call goes back into localizeFunc.detail to render the employee part
 * as clickable text.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import java.util.Date
import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.LeaveType
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc

class StatusViewHolder(itemView: View, extra: ExtraFeedHolder)  : TextViewHolder(itemView, extra) {
    //region SOCIAL FEED HOLDER
    override fun getSubText(): String {return ","}
    override fun bindData(model: FeedUIModel) {
        // The parent binding runs first, so anything it sets on the same views is replaced by the
        // status calls below.
        super.bindData(model)

        // A null status is drawn as Available here, while getText and getPassText turn a null
        // status into OutOfOffice, so the visuals and the sentence for such an entry come from
        // different cases.
        val leaveStatus = model.feed.status ?: LeaveType.Available

        val iconId = FeedHelper.getLeaveStatusIcon(leaveStatus)
        // Available and any other status without its own drawable fall through to the available
        // background.
        val colorId = when (leaveStatus) {
            LeaveType.Vacation -> R.drawable.feed_item_vacation_bg
            LeaveType.Sick -> R.drawable.feed_item_sick_bg
            LeaveType.BusinessTrip -> R.drawable.feed_item_business_bg
            LeaveType.Parental -> R.drawable.feed_item_parental_bg
            LeaveType.Remote -> R.drawable.feed_item_remote_bg
            LeaveType.OutOfOffice -> R.drawable.feed_item_ooo_bg
            else -> R.drawable.feed_item_available_bg
        }

        profileView.bindStatus(iconId)
        mainView.setBackgroundResource(colorId)
    }
    override fun employeeText(model: FeedUIModel): CharSequence {

        val localizeFunc = LocalizeFunc()
        val stringBuilder = SpannableStringBuilder()

        // The end date is null when there is no return date, and also when DateHelper.compare
        // reports the return date equal to the leaving date; otherwise it is the return date.
        // Example: if the two dates compare as 0, until is null and the template without a date is
        // used. If leavingOn is missing, the return date is kept.
        val until = if(model.feed.returningOn == null) null else
            if(model.feed.leavingOn == null || DateHelper.compare(model.feed.returningOn, model.feed.leavingOn) != 0 )
                model.feed.returningOn
            else null

        // An active status gets the present-tense templates ("is on vacation") and an ended one
        // gets the past-tense ones ("was on vacation"), with the same arguments.
        val strText =
            if(model.feed.isStatusNowActive) getText(itemView.context, model.author, model.feed.status, until)
            else getPassText(itemView.context, model.author, model.feed.status, until)

        // LocalizeHelper.format calls this for the employee placeholder; a null result from
        // FeedHelper becomes an empty string.
        localizeFunc.detail =  IFunction1{
            FeedHelper.employeeText(itemView.context, it, employeeClick1) ?: ""
        }

        // The result is appended into stringBuilder, which is returned as the CharSequence so any
        // spans are kept.
        LocalizeHelper.format(strText, stringBuilder, localizeFunc)
        return stringBuilder
    }
    //endregion

    //region PRIVATE METHOD
    private fun getText(context: Context, author: Employee?, leave: LeaveType?, date: Date?): String{
        val employee = LocalizeHelper.employeeAction(context, author)
        val leaveType = leave ?: LeaveType.OutOfOffice

        // A null status has already become OutOfOffice. Each type has two templates: one takes the
        // employee's text and value, and the dated one also takes the end date formatted by
        // FeedHelper.getDateFormat. Statuses without their own branch, including Available, use
        // the out-of-office pair.
        return when(leaveType){
            LeaveType.Vacation -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_is_on_vacation), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_is_on_vacation_until_date), employee.text,employee.value, FeedHelper.getDateFormat(date))
            }
            LeaveType.BusinessTrip -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_is_on_a_business_trip), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_is_on_a_business_trip_until_date), employee.text,employee.value, FeedHelper.getDateFormat(date))
            }
            LeaveType.Parental -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_is_on_parental_leave), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_is_on_parental_leave_until_date), employee.text, employee.value, FeedHelper.getDateFormat(date))
            }
            LeaveType.Sick -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_is_sick), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_is_sick_until_date), employee.text, employee.value, FeedHelper.getDateFormat(date))
            }
            LeaveType.Remote -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_is_working_remote), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_is_working_remote_until_date), employee.text, employee.value, FeedHelper.getDateFormat(date))
            }
            else ->{
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_is_out_of_office), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_is_out_of_office_until_date), employee.text, employee.value, FeedHelper.getDateFormat(date))
            }
        }
    }
    /**
     * This is the past-tense twin of getText, with the same defaulting, branches and arguments, so
     * a change to one branch usually needs the same change in the other method.
     */
    private fun getPassText(context: Context, author: Employee?, leave: LeaveType?, date: Date?): String{
        val employee = LocalizeHelper.employeeAction(context, author)
        val leaveType = leave ?: LeaveType.OutOfOffice

        return when(leaveType){
            LeaveType.Vacation -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_was_on_vacation), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_was_on_vacation_until_date), employee.text,employee.value, FeedHelper.getDateFormat(date))
            }
            LeaveType.BusinessTrip -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_was_on_a_business_trip), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_was_on_a_business_trip_until_date), employee.text,employee.value, FeedHelper.getDateFormat(date))
            }
            LeaveType.Parental -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_was_on_parental_leave), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_was_on_parental_leave_until_date), employee.text, employee.value, FeedHelper.getDateFormat(date))
            }
            LeaveType.Sick -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_was_sick), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_was_sick_until_date), employee.text, employee.value, FeedHelper.getDateFormat(date))
            }
            LeaveType.Remote -> {
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_was_working_remote), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_was_working_remote_until_date), employee.text, employee.value, FeedHelper.getDateFormat(date))
            }
            else ->{
                if(date == null) LocalizeHelper.strFormat(context.getString(R.string.name_was_out_of_office), employee.text, employee.value)
                else LocalizeHelper.strFormat(context.getString(R.string.name_was_out_of_office_until_date), employee.text, employee.value, FeedHelper.getDateFormat(date))
            }
        }
    }
    //endregion
}
