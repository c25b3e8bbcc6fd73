/*
 * Timeline row for leave statuses: on bind it colors the top border and shows a status icon, both
 * taken from one display config per status. Its child text is a localized sentence naming the
 * author and the kind of leave. The sentence uses present wording while the status is active and
 * past wording otherwise, and it adds a return date only when one is known and differs from the
 * leaving date. The author's name is rendered through the localize detail callback as employee
 * text wired to the click handler.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Date;

import drataren.android.framework.function.IFunction1;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.ActionModel;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.people.models.People;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

class LeaveStatusViewHolder extends TextViewHolder<LeaveSocialItem> {
    public LeaveStatusViewHolder(ViewGroup parent, ContentViewHolderBase<LeaveSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
    }

    @Override
    protected String getSubText() {
        // A comma separates the leave sentence from any feeling, check-in or tag suffix built by
        // the parent's main text.
        return ",";
    }

    @Override
    public void onBindData(SocialItemUIModel<LeaveSocialItem> employeeModel) {
        super.onBindData(employeeModel);

        LeaveSocialItem item = employeeModel.socialItem;
        if (item != null) {
            // Color and icon come from the same config keyed by status, so the border and the icon
            // always match for a given leave type.
            LeaveTypeDisplayConfig displayConfig = SocialItemUIHelper.getLeaveDisplayConfig(item.status);
            changeTopLineColor(displayConfig.iconPrimaryColor);
            imgSub.setImageResource(displayConfig.iconId);
            // Visibility is set only when an item is present; with a null item the icon's
            // visibility and image are left as they were.
            imgSub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected CharSequence createChildText(LeaveSocialItem item) {
        // Holds the callbacks handed to LocalizeHelper.format below; only the detail callback is
        // set, for the author's name.
        LocalizeFunc localize = new LocalizeFunc();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The return date is kept only when present and not equal to the leaving date by
        // DateHelper.compare. Example: leaving and returning on the same day gives compare 0, so
        // rtDate is null and the sentence has no until clause; a different return date, or a null
        // leaving date, keeps it.
        Date rtDate = item.returningOn != null &&
                (item.leavingOn == null || DateHelper.INSTANCE.compare(item.returningOn, item.leavingOn) != 0) ? item.returningOn : null;

        // Active statuses use the is-wordings, all others the was-wordings; both helpers choose
        // the same format resource shape for each status.
        String localizeText = item.isStatusNowActive ?
                getText(itemView.getResources(), item.author, item.status, rtDate) :
                getPassText(itemView.getResources(), item.author, item.status, rtDate);
        // The detail callback turns the action model into employee text bound to onEmployeeClick,
        // which makes the author's name in the sentence clickable.
        localize.setDetail(new IFunction1<ActionModel, CharSequence>() {
            @Override
            public CharSequence call(ActionModel actionModel) {
                return FeedHelper.INSTANCE.employeeText(itemView.getContext(), actionModel, onEmployeeClick, null);
            }
        });

        // The builder starts empty, so the returned text holds only the formatted leave sentence.
        LocalizeHelper.INSTANCE.format(localizeText, spannableStringBuilder, localize);
        return spannableStringBuilder;
    }

    /**
     * Replaces the wrapper background with a copy of the top-border drawable and colors its top
     * layer. mutate() gives this view its own drawable state, so setting the color does not tint
     * the shared drawable that other rows load from the same resource.
     */
    protected void changeTopLineColor(int color) {
        viewStatusWrapper.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.post_item_border_top).mutate());
        // The casts require the resource to be a layer list whose borderTopColor layer is a
        // gradient shape; any other drawable type throws ClassCastException.
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) viewStatusWrapper.getBackground()).findDrawableByLayerId(R.id.borderTopColor);
        shape.setColor(color);
    }

    /**
     * Builds the present-tense sentence for an active leave from a format resource chosen by
     * status and by whether a return date exists. The action's text and value fill the first two
     * format arguments, and the until variants add the formatted return date as the third.
     */
    private String getText(Resources r, People employee, LeaveStatusType status, Date returningDate) {
        // A null status is treated as OutOfOffice and so reaches the default branch, together with
        // any status that has no case of its own.
        status = status == null ? LeaveStatusType.OutOfOffice : status;
        String result;
        ActionModel action = SocialItemHelper.peopleAction(employee);
        switch (status) {
            case Vacation:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_on_vacation), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_on_vacation_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            case BusinessTrip:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_on_a_business_trip), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_on_a_business_trip_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            case Parental:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_on_parental_leave), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_on_parental_leave_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            case Remote:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_working_remote), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_working_remote_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            case Sick:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_sick), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_sick_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            // Default covers OutOfOffice and every enum value not listed above.
            default:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_out_of_office), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_is_out_of_office_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
        }
        return result;
    }

    /**
     * Past-tense counterpart of getText for statuses that are no longer active, with the same
     * null-status default, cases and argument order, so a new status type needs a branch in both
     * switches.
     */
    private String getPassText(Resources r, People employee, LeaveStatusType status, Date returningDate) {
        status = status == null ? LeaveStatusType.OutOfOffice : status;
        String result;
        ActionModel action = SocialItemHelper.peopleAction(employee);
        switch (status) {
            case Vacation:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_on_vacation), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_on_vacation_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            case BusinessTrip:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_on_a_business_trip), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_on_a_business_trip_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            case Parental:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_on_parental_leave), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_on_parental_leave_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            case Remote:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_working_remote), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_working_remote_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            case Sick:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_sick), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_sick_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
            default:
                if (returningDate == null)
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_out_of_office), action.getText(), action.getValue());
                else
                    result = LocalizeHelper.INSTANCE.strFormat(r.getString(R.string.name_was_out_of_office_until_date), action.getText(), action.getValue(), FeedHelper.INSTANCE.getDateFormat(returningDate));
                break;
        }
        return result;
    }
}
