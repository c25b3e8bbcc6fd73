/*
 * Shows a kudos post by inflating the kudos layout into the parent and, on each bind, passing the
 * item's badge and recipients to the KudosPostItemView.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.ui.KudosPostItemView;

public class KudosContentViewHolder extends ContentViewHolderBase<KudosSocialItem> {
    protected KudosPostItemView itemView;

    protected SocialItemUIModel<KudosSocialItem> model;

    public KudosContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        // Attached to parent, so inflate returns parent and the lookup searches it; the base init
        // is not called here, so this method does not assign context.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kudos_post_view, parent, true);
        this.itemView = findViewById(itemView, R.id.kudosItemView);
    }

    @Override
    public void onBindData(SocialItemUIModel<KudosSocialItem> uiModel) {
        this.model = uiModel;
        // An item without a socialItem leaves the view showing whatever was bound before.
        if (model.socialItem != null) {
            itemView.bindBadge(model.socialItem.badge);
            itemView.bindGivenPeople(model.socialItem.givenToEmployees, model.socialItem.givenToEmployeeIds);
        }
    }
}
