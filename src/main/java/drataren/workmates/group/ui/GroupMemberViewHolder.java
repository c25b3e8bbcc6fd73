/*
 * Binds a People model into a group-member row, styling the name, position and inactive label by
 * whether the person is active and whether they are the signed-in user. The constructor wires
 * click and long-click handling once per holder and caches colors, paddings and the login user id,
 * so onBindData only picks among cached values. A tap toggles the selection checkbox while it is
 * shown, and otherwise opens the person's detail. A long press forwards to the delegate set
 * through setOnLongClickListener.
 */
package drataren.workmates.group.ui;

import android.graphics.Typeface;
import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

/**
 * View holder that renders a {@link People} member of a group
 */
public class GroupMemberViewHolder extends GeneralRecyclerViewHolder<People> {

    private int _activeTextColor;
    private int _inactiveTextColor;
    /**
     * Read once in the constructor, so a login change after the holder exists does not affect the
     * bold-name check in onBindData.
     */
    private String _loginUserId;
    private int _paddingRight;
    /**
     * Right padding for the name, chosen per row in onBindData: inactive members get the 105 value
     * and active ones the 10 value.
     */
    private int _paddingInactiveRight;

    private View.OnClickListener _onMemberClickListener;
    private Delegate<Boolean> _longClickListener;
    private View.OnLongClickListener _onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (_longClickListener != null) {
                // The long press always reports true and then checks the box to match, so it
                // selects but never deselects. The delegate runs before the checkbox changes.
                Boolean selected = true;
                _longClickListener.execute(view, selected);
                GroupMemberViewHolder.this.chkSelected.setChecked(selected);
            }
            return true;
        }
    };

    /*********************
     * Constructor
     *********************/
    public GroupMemberViewHolder(View view) {
        super(view);

        view.setOnClickListener(_onMemberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the checkbox is visible the row is in selection mode, and a tap only flips
                // the checkbox and never navigates.
                if (chkSelected.getView().getVisibility() == View.VISIBLE) {
                    chkSelected.setChecked(!chkSelected.isChecked());
                    return;
                }

                // An unbound row or an inactive member does not open the detail screen.
                if (model == null || !model.isActive) return;

                PeopleHelper.navigateToPeopleDetail(model, imgMain);
            }
        });

        view.setOnLongClickListener(_onLongClickListener);

        imgStatusType.setVisibility(View.GONE);
        imgSub.setVisibility(View.GONE);

        _loginUserId = AuthenticationStore.getUserId();
        _activeTextColor = view.getResources().getColor(R.color.text_primary_color);
        _inactiveTextColor = view.getResources().getColor(R.color.text_second_color);
        _paddingRight = UIHelper.convertPxToDp(txtMain, 10);
        _paddingInactiveRight = UIHelper.convertPxToDp(txtMain, 105);
    }

    /*********************
     * Public methods
     *********************/
    @Override
    public void onBindData(People people) {
        boolean isActive = people.isActiveUser();

        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));

        txtMain.setText(PeopleHelper.getFullName(itemView.getContext(), people));
        txtMain.setTextColor(isActive ? _activeTextColor : _inactiveTextColor);
        txtMain.setPadding(0, 0, isActive ? _paddingRight : _paddingInactiveRight, 0);
        // Bold marks the signed-in user's own row.
        txtMain.setTypeface(StringHelper.equals(people.getId(), _loginUserId) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        txtSub.setVisibility(StringHelper.isEmpty(people.positionName) ? View.GONE : View.VISIBLE);
        txtSub.setText(people.positionName);

        txtInActive.setTextColor(_inactiveTextColor);
        txtInActive.setVisibility(isActive ? View.GONE : View.VISIBLE);

        //Set resource ImageView
        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));

        //Set visible txtSub
        txtSub.setVisibility(StringHelper.isEmpty(people.positionName) ? View.GONE : View.VISIBLE);
    }

    public void setOnLongClickListener(Delegate<Boolean> longClickListener)
    {
        _longClickListener = longClickListener;
    }
}
