/*
 * Timeline row for a company event post; the headline is the author's clickable display name
 * followed by " posted an " and a bold "Event", and the body comes from CompanyContentViewHolder.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.text.SpannableStringBuilder;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.CompanyContentViewHolder;

class CompanyEventViewHolder extends SocialItemViewHolder<CompanyEventSocialItem> {

    /**
     * Field initializers run after the super constructor, so itemView is already set when this
     * colour is read.
     */
    protected final int searchColor = itemView.getResources().getColor(R.color.text_search_bg_color);

    public CompanyEventViewHolder(ViewGroup parent) {
        super(parent, new CompanyContentViewHolder(parent));
    }

    @Override
    public void setExpandedPost(boolean expanded) {
        super.setExpandedPost(expanded);
    }

    @Override
    protected CharSequence onCreateMainText(CompanyEventSocialItem item) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        SocialItemUIHelper.appendEmployeeDisplayName(spanBuilder, onEmployeeClicked, item.author, itemView.getContext(), null);
        // The result reads as the author's name, then " posted an ", then "Event", with only
        // "Event" in bold.
        spanBuilder.append(" posted an ").append(StringHelper.getBoldText("Event"));
        return spanBuilder;
    }

}
