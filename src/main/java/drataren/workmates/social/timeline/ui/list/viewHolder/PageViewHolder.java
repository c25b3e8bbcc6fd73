/*
 * Timeline row for page posts that hides the content text view and hands the employee click
 * handler to its page content holder.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PageContentViewHolder;

public class PageViewHolder extends TextViewHolder<TextSocialItem> {
    private PageContentViewHolder _contentViewHolder;

    public PageViewHolder(ViewGroup parent, ContentViewHolderBase<TextSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);

        txtSub.setVisibility(View.GONE);
        // The cast requires callers to pass a PageContentViewHolder; any other content holder
        // throws ClassCastException.
        _contentViewHolder = (PageContentViewHolder) contentViewHolder;
        _contentViewHolder.setEmployeeAction(onEmployeeClicked);
    }
}
