/*
 * A list row that shows a group's name. Tapping the row opens the general screen listing that
 * channel's employees, with the group's name as the title.
 */
package drataren.workmates.social.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.model.Group;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;

public class ChannelPostViewHolder extends RecyclerViewHolder<Group> {
    private TextView _txtTitle;

    public ChannelPostViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _txtTitle = (TextView) findViewById(R.id.txtTitle);

        itemView.setOnClickListener(v -> {
            // Taps are ignored before a group is bound, or when the bound group has no member
            // list.
            if (v == null || model == null || model.memberList == null) {
                return;
            }
            // Setting the channel id scopes the employee list to this group, and
            // setShowAction(false) hides the screen's action.
            DataParams DataParams = new DataParams(DataParamType.EMPLOYEE);
            DataParams.setShowAction(false);
            DataParams.setTitle(model.name);
            DataParams.setChannelId(model.id);
            GeneralActivity.Companion.startActivity(v.getContext(), DataParams);
        });
    }

    @Override
    public void onBindData(Group data) {

        _txtTitle.setText(data.name);
    }

}
