/*
 * Timeline row for an announcement text post: it hides the sub text and gives the supplied content
 * holder the employee click action.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AnnouncementContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

public class AnnouncementViewHolder extends TextViewHolder<TextSocialItem> {

    private AnnouncementContentViewHolder _contentViewHolder;

    /**
     * The content holder passed in must be an AnnouncementContentViewHolder; any other
     * ContentViewHolderBase makes the cast below throw ClassCastException during construction.
     */
    public AnnouncementViewHolder(ViewGroup parent, ContentViewHolderBase<TextSocialItem> contentHolder) {
        super(parent, contentHolder);
        txtSub.setVisibility(View.GONE);
        _contentViewHolder = (AnnouncementContentViewHolder) contentHolder;
        _contentViewHolder.setEmployeeAction(onEmployeeClicked);
    }

}
