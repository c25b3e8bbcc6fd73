/*
 * Timeline row for promotion posts that shares the employee click handler with its promotion
 * content holder and puts a comma before the feeling, check-in or tag suffix.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PromotionContentViewHolder;

public class PromotionViewHolder extends TextViewHolder<TextSocialItem> {

    private PromotionContentViewHolder _contentViewHolder;

    public PromotionViewHolder(ViewGroup parent, ContentViewHolderBase<TextSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);

        // Callers must pass a PromotionContentViewHolder, or this cast throws ClassCastException.
        _contentViewHolder = (PromotionContentViewHolder) contentViewHolder;
        _contentViewHolder.setEmployeeAction(onEmployeeClicked);
    }

    @Override
    protected String getSubText() {
        return ",";
    }

    @Override
    protected CharSequence createChildText(TextSocialItem item) {
        return null;
    }
}
