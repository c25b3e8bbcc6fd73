/*
 * Binds one People entry to a row with the full name and a round avatar. The name uses the primary
 * text color for active users and the secondary color otherwise.
 */
package drataren.workmates.social.ui.widget;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class GoingItemViewHolder extends RecyclerViewHolder<People> {
    private RoundImageView _imgAvatar;
    private TextView _txtFullName;
    private final Resources _resource;

    public GoingItemViewHolder(View view) {
        super(view);
        // Resources are taken once from the item view's context and reused for both colors on
        // every bind.
        _resource = view.getContext().getResources();
    }

    @Override
    protected void onInitialize() {
        _txtFullName = (TextView) findViewById(R.id.txtFullName);
        _imgAvatar = (RoundImageView) findViewById(R.id.imgAvatar);
    }

    @Override
    public void onBindData(People item) {
        _txtFullName.setText(item.fullName);

        _txtFullName.setTextColor(item.isActiveUser() ? _resource.getColor(R.color.text_primary_color) : _resource.getColor(R.color.text_second_color));

        // The avatar URL comes from PeopleHelper and is loaded through UIHelper.
        UIHelper.setPeopleImageView(_imgAvatar, PeopleHelper.getPeopleImageResourceUrl(item));
    }
}
