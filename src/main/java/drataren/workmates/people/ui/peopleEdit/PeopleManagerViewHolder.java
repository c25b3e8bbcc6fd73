/*
 * Row holder for one candidate manager in the grouped people list. It shows the full name and the
 * position, hiding the checkbox, status image and sub image. The main image shows a green check
 * when the row is selected and the person's photo otherwise. A click flips the row's own selection
 * image at once and then reports the person's id to the delegate the adapter sets.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.GroupRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class PeopleManagerViewHolder extends GroupRecyclerViewHolder<People> {
    private Delegate<String> _onItemClickListener;
    /**
     * Local selection flag; bindImageView overwrites it on every adapter bind.
     */
    private boolean _isSelected;

    public PeopleManagerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        // Initialization is skipped entirely when there is no item view.
        if (itemView == null)
            return;
        super.onInitialize();
        findViewById(R.id.chkSelected).setVisibility(View.GONE);
        txtSub.setTextColor(UIHelper.getColor(itemView.getContext(), R.color.text_second_color));
        txtMain.setTextColor(UIHelper.getColor(itemView.getContext(), R.color.text_primary_color));
    }

    @Override
    protected char getGroupCharacter(People people) {
        // Rows are grouped by the first character of the full name, or '#' when the name is empty.
        return StringHelper.isEmpty(people.fullName) ? '#' : people.fullName.charAt(0);
    }

    @Override
    public void onBindData(People people) {
        txtMain.setText(people.fullName);
        txtSub.setText(people.positionName);
        // The position line is hidden when the person has no position name.
        txtSub.setVisibility(StringHelper.isEmpty(people.positionName) ? View.GONE : View.VISIBLE);
        imgStatusType.setVisibility(View.GONE);
        imgSub.setVisibility(View.GONE);
        itemView.setOnClickListener(_onClickListener);
    }

    public void bindImageView(boolean selected) {
        _isSelected = selected;
        if (selected)
            imgMain.setImageResource(R.drawable.ic_green_check);
        else
            UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(model));

    }

    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model == null)
                return;
            // Flips the image immediately; the adapter's own selection is changed through the
            // delegate, and the next bind resets the image from it.
            _isSelected = !_isSelected;
            bindImageView(_isSelected);
            if (_onItemClickListener != null)
                _onItemClickListener.execute(v, model.getId());
        }
    };

    /**
     * The adapter sets this on every bind so reused holders report to the current delegate.
     */
    public void setOnItemClickListener(Delegate<String> onItemClickListener) {
        _onItemClickListener = onItemClickListener;
    }
}
