/*
 * Timeline row for polls that adds nothing to the text row, so all its behavior comes from
 * TextViewHolder and the poll content holder it is given.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.PollSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

public class PollViewHolder extends TextViewHolder<PollSocialItem> {
    public PollViewHolder(ViewGroup parent, ContentViewHolderBase<PollSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
    }
}
