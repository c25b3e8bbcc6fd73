/*
 * Timeline row for a hire announcement, built on TextViewHolder with an
 * AnnounceHireContentViewHolder for the body. It supplies a comma as the sub text and returns no
 * child text, leaving the rest of the row to the base class.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AnnounceHireContentViewHolder;

class AnnounceHireViewHolder extends TextViewHolder<HireSocialItem> {

    public AnnounceHireViewHolder(ViewGroup parent) {
        super(parent, new AnnounceHireContentViewHolder(parent));
    }

    @Override
    protected String getSubText() {
        return ",";
    }

    @Override
    public void onBindData(SocialItemUIModel<HireSocialItem> data) {
        super.onBindData(data);
    }

    @Override
    protected CharSequence createChildText(HireSocialItem socialItem) {
        return null;
    }

}
