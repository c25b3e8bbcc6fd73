/*
 * Timeline row for thanks and congrats posts that creates its own content holder and otherwise
 * behaves like the text row, since its onBindData only calls the parent.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ThanksCongratsContentViewHolder;

public class ThanksCongratsViewHolder extends TextViewHolder<UserPostItem> {

    public ThanksCongratsViewHolder(ViewGroup parent) {
        super(parent, new ThanksCongratsContentViewHolder(parent));
    }

    @Override
    public void onBindData(SocialItemUIModel<UserPostItem> employeeModel) {
        super.onBindData(employeeModel);
    }
}
