/*
 * Builds the headline for a single work-anniversary post. It picks a localized template by whether
 * the author is present and active, and fills in the author's mention text and value and the
 * ordinal year count. It then formats the template into a spannable in which the author part
 * becomes a clickable employee mention through FeedHelper. The card body comes from
 * AnniversaryContentViewHolder.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.text.SpannableStringBuilder;
import android.view.ViewGroup;

import drataren.android.framework.function.IFunction1;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.ActionModel;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AnniversaryContentViewHolder;

class AnniversaryViewHolder extends SocialItemViewHolder<AnniversarySocialItem> {

    public AnniversaryViewHolder(ViewGroup parent) {
        super(parent, new AnniversaryContentViewHolder(parent));
    }

    @Override
    protected CharSequence onCreateMainText(AnniversarySocialItem item) {
        // Renders each mention found while formatting as employee text wired to this holder's
        // onEmployeeClick.
        IFunction1<ActionModel, CharSequence> clickMentionFunc = new IFunction1<ActionModel, CharSequence>() {
            @Override
            public CharSequence call(ActionModel actionModel) {
                return FeedHelper.INSTANCE.employeeText(itemView.getContext(), actionModel, AnniversaryViewHolder.this.onEmployeeClick, null);
            }
        };

        LocalizeFunc localizeFunc = new LocalizeFunc();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

        ActionModel actionModel = SocialItemHelper.peopleAction(item.author);
        String template;
        // An active author gets the template that also shows the start date; a null or inactive
        // author gets the shorter template without it, so startDate is read only when the author
        // is non-null.
        if (item.author != null && item.author.isActive) {
            template = LocalizeHelper.INSTANCE.strFormat(
                    itemView.getResources().getString(R.string.name_work_anniversary),
                    actionModel.getText(), actionModel.getValue(),
                    ShareHelper.INSTANCE.toOrdinal(item.numberOfAnniversaryYears),
                    DateHelper.INSTANCE.normalFormat(item.author.startDate));
        } else {
            template = LocalizeHelper.INSTANCE.strFormat(
                    itemView.getResources().getString(R.string.inactive_name_work_anniversary),
                    actionModel.getText(), actionModel.getValue(),
                    ShareHelper.INSTANCE.toOrdinal(item.numberOfAnniversaryYears));
        }

        // format receives localizeFunc, so the mention renderer has to be attached before that
        // call.
        localizeFunc.setDetail(clickMentionFunc);
        LocalizeHelper.INSTANCE.format(template, spanBuilder, localizeFunc);

        return spanBuilder;
    }

}
