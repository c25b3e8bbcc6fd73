/*
 * Binds a contact into a grouped invite row: the name or email as the title, the email below it,
 * and a profile image with a placeholder. A tap anywhere on the row toggles the selection
 * checkbox.
 */
package drataren.workmates.invite.models;

import android.view.View;

import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.GroupRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class InviteViewHolder extends GroupRecyclerViewHolder<Contact> {
    private View.OnClickListener _onClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chkSelected.setChecked(!chkSelected.isChecked());
        }
    };

    public InviteViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(_onClickListener);
    }
    @Override
    protected char getGroupCharacter(Contact item) {
        // Contacts group under the first character of the name as stored, without uppercasing;
        // empty names group under '#'.
        return StringHelper.isEmpty(item.fullName)? '#' :item.fullName.charAt(0);
    }

    @Override
    public void onBindData(Contact data) {
        // Shows the email when the name is empty, matching the grouping rule above.
        txtMain.setText(StringHelper.isEmpty(data.fullName)? data.email : data.fullName);
        imgSub.setVisibility(View.GONE);
        imgStatusType.setVisibility(View.GONE);

        // The profile placeholder drawable is passed to ImageHelper as the fallback image.
        ImageHelper.loadImage(imgMain, data.imageUrl, R.drawable.profile_place_holder);
        imgSub.setVisibility(View.GONE);
        txtSub.setText(data.email);
    }

    @Override
    public void bindData(int position, List<Contact> data) {
        super.bindData(position,data);
    }
}
