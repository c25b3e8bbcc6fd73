/*
 * Shows a time-off feed entry using the inherited text layout. bindData marks the profile with a
 * time-off icon and a time-off background. employeeText builds the author's out-of-office sentence
 * in present or past tense, depending on whether the status is still active. The sentence includes
 * the formatted return date and the availability status.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.View

import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc

class LeaveStatusHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)
        // These run after the base binding, so the status icon and the time-off background are set
        // again on every bind.
        profileView.bindStatus(R.drawable.ic_time_off_list)
        mainView.setBackgroundResource(R.drawable.feed_item_time_off_bg)
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        val func = LocalizeFunc()
        val builder = SpannableStringBuilder()
        val employee = LocalizeHelper.employeeAction(itemView.context, model.author)
        val text: String
        // Both templates take the same four arguments and differ only in tense, so a status that
        // is no longer active reads as "was out of office".
        if (model.feed.isStatusNowActive) {
            text = LocalizeHelper.strFormat(itemView.resources.getString(R.string.name_is_out_of_office_until_date_with_time_off),
                    employee.text, employee.value, FeedHelper.getDateFormat(model.feed.returningOn), model.feed.timeOffAvailabilityStatus)
        } else {
            text = LocalizeHelper.strFormat(itemView.resources.getString(R.string.name_was_out_of_office_until_date_with_time_off),
                    employee.text, employee.value, FeedHelper.getDateFormat(model.feed.returningOn), model.feed.timeOffAvailabilityStatus)
        }

        // Only the detail function is set, so the author placeholder is rendered through
        // employeeClick1; a null result becomes an empty string.
        func.detail = IFunction1 { eAction -> FeedHelper.employeeText(itemView.context, eAction, employeeClick1) ?: "" }
        LocalizeHelper.format(text, builder, func)
        return builder
    }
}
