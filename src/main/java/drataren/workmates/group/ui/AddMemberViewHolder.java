/*
 * Renders one person row in the grouped member picker: full name, an optional position line and a
 * profile image, with a selection checkbox that a tap on the row toggles.
 */
package drataren.workmates.group.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.GroupRecyclerViewHolder;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class AddMemberViewHolder extends GroupRecyclerViewHolder<People>
{
    public AddMemberViewHolder(View itemView)
    {
        super(itemView);
        // The checkbox is made visible here, so a click toggles selection; the detail-navigation
        // branch runs only if the checkbox is hidden later and the person is active.
        chkSelected.getView().setVisibility(View.VISIBLE);
        imgStatusType.setVisibility(View.GONE);
        imgSub.setVisibility(View.GONE);

        itemView.setOnClickListener(_onClickListener);
    }

    private View.OnClickListener _onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(chkSelected.getView().getVisibility() == View.VISIBLE)
                chkSelected.setChecked(!chkSelected.isChecked());
            else if(model != null && model.isActive)
            {
                PeopleHelper.navigateToPeopleDetail(model, imgMain);
            }
        }
    };

    @Override
    protected char getGroupCharacter(People people)
    {
        // Rows are grouped by the first character of the full name; an empty name falls under '#'.
        return StringHelper.isEmpty(people.fullName) ? '#' : people.fullName.charAt(0);
    }

    @Override
    public void onBindData(People people)
    {
        txtSub.setText(people.positionName);
        txtMain.setText(PeopleHelper.getFullName(itemView.getContext(), people));
        // The position line collapses when empty, so the name is not left above a blank line.
        txtSub.setVisibility(StringHelper.isEmpty(people.positionName) ? View.GONE : View.VISIBLE);

        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));
    }
}
