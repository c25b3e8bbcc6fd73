/*
 * Binds one person row: name, subtitle, role label, avatar, online dot and leave icon, using views
 * inherited from the group holder. The constructor chain sets showGroupHeader and showLeave to
 * true unless told otherwise, and computes paddings and colors once. A tap goes to the select
 * action if one is set, otherwise toggles the checkbox when it is visible, otherwise opens the
 * detail screen for an active person. showPosition, showLeaveType and showImageStatusType rewrite
 * views that onBindData also sets, so their effect lasts only until the row is bound again.
 */
package drataren.workmates.people.ui.peopleList;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.GroupRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.home.model.HomeEventType;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;

import rx.functions.Action1;

public class PeopleListViewHolder extends GroupRecyclerViewHolder<PeopleUIModel> {

    private int _activeTextColor;
    private int _inactiveTextColor;
    private int _highlightTextColor;
    private String _loginUserId;
    private Action1<People> _selectAction;
    private int _paddingRight;
    private int _paddingInactiveRight;
    private Delegate<Boolean> _onIemLongClickListener;
    private boolean _showGroupHeader;
    private boolean _showLeave;

    public PeopleListViewHolder(View itemView) {
        // This constructor only calls super: no click listeners are attached, and the colors,
        // paddings and showLeave keep their default zero and false values.
        super(itemView);
    }

    public PeopleListViewHolder(View itemView, String loginUserId) {
        this(itemView, loginUserId, true);
    }

    public PeopleListViewHolder(View itemView, String loginUserId, boolean showGroupHeader) {
        this(itemView, loginUserId, showGroupHeader, true);
    }

    public PeopleListViewHolder(View itemView, String loginUserId, boolean showGroupHeader, boolean showLeave) {
        super(itemView);
        _showLeave = showLeave;
        _loginUserId = loginUserId;
        _showGroupHeader = showGroupHeader;
        // 10 and 105 (85 + 20) go through convertPxToDp; the wider value is used exactly when the
        // role label is made visible in onBindData.
        _paddingRight = UIHelper.convertPxToDp(txtMain, 10);
        _paddingInactiveRight = UIHelper.convertPxToDp(txtMain, 85 + 20);
        _activeTextColor = itemView.getResources().getColor(R.color.text_primary_color);
        _inactiveTextColor = itemView.getResources().getColor(R.color.text_second_color);
        _highlightTextColor = itemView.getResources().getColor(R.color.colorPrimary);
        itemView.setOnClickListener(_onClickListener);
        itemView.setOnLongClickListener(_onLongClickListener);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        imgInfo.setImageResource(R.drawable.ic_info_outline);
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = itemView.getContext();
                // The post opens only when there is a context, a bound model and a non-empty
                // postId; onBindData also hides the icon when postId is empty.
                if (context != null && model != null && !StringHelper.isEmpty(model.postId)) {
                    FeedDetailActivity.Companion.startActivity(context, null, model.postId, false);
                }
            }
        });
    }

    @Override
    protected char getGroupCharacter(PeopleUIModel model) {
        // The raw first character is used, with '#' for an empty name; unlike the adapter index,
        // it is not uppercased.
        return StringHelper.isEmpty(model.people.fullName) ? '#' : model.people.fullName.charAt(0);
    }

    @Override
    public void onBindData(PeopleUIModel model) {
        boolean activeUser = model.people.isActiveUser();
        // The narrow padding applies only to an active user who has no channel role shown. For
        // example, an active moderator with showChannel true gets the wide padding and a visible
        // role label; an inactive user always gets the wide padding, even with an empty label.
        int paddingRight = activeUser && (!model.showChannel || (!model.isChannelAdmin && !model.isModerator)) ? _paddingRight : _paddingInactiveRight;

        txtMain.setText(model.people.fullName);
        txtGroupHeader.setTextColor(_highlightTextColor);
        txtMain.setTextColor(activeUser ? _activeTextColor : _inactiveTextColor);
        txtMain.setPadding(0, 0, paddingRight, 0);
        txtMain.setTypeface(StringHelper.equals(model.people.getId(), _loginUserId) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Event types other than birthday and anniversary leave txtSub with whatever text it held
        // before, which matters for recycled rows.
        if (model.eventType == null) {
            txtSub.setText(model.people.positionName);
        }
        else {
            if (model.eventType == HomeEventType.EmployeeBirthdays) {
                txtSub.setText(itemView.getContext().getString(R.string.Birthday));
            }
            else if (model.eventType == HomeEventType.EmployeeAnniversaries) {
                // If the event year is N+5 and the start year is N, the label gets toOrdinal(5).
                int numYearAnniversary = DateTimeHelper.getNumberYear(model.eventDate);
                int numYearStartDate = DateTimeHelper.getNumberYear(model.people.startDate);
                String anniversaryFormat = itemView.getContext().getString(R.string.number_work_anniversary);
                txtSub.setText(String.format(anniversaryFormat, ShareHelper.INSTANCE.toOrdinal(numYearAnniversary - numYearStartDate)));
            }
        }

        String roles = model.isChannelAdmin ? itemView.getContext().getString(R.string.Admin) : "";
        // When both flags are set, Moderator replaces Admin.
        roles = model.isModerator ? itemView.getContext().getString(R.string.Moderator) : roles;
        txtInActive.setText(roles);
        txtInActive.setTextColor(activeUser ? _highlightTextColor : _inactiveTextColor);
        // Visibility follows the padding choice, not whether the roles text is empty.
        txtInActive.setVisibility(paddingRight == _paddingInactiveRight ? View.VISIBLE : View.GONE);
        txtGroupHeader.setVisibility(_showGroupHeader ? View.VISIBLE : View.GONE);
        imgInfo.setVisibility(StringHelper.isEmpty(model.postId) ? View.GONE : View.VISIBLE);
        // Hidden only when there is no event and no position name.
        txtSub.setVisibility((model.eventType == null && StringHelper.isEmpty(model.people.positionName)) ? View.GONE : View.VISIBLE);
        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(model.people));

        imgSub.setImageResource(model.isOnline ? R.drawable.status_online : R.drawable.status_offline);
        imgSub.setVisibility(activeUser ? View.VISIBLE : View.GONE);

        // With showLeave false the leave icon is always hidden, whatever the model says.
        if (_showLeave) PeopleHelper.bindPeopleStatus(imgStatusType, model.people, activeUser, model.hasTimeOff);
        else imgStatusType.setVisibility(View.GONE);
    }

    public void showPosition(){
        if (model != null && model.people != null){
            txtSub.setText(model.people.positionName);
            UIHelper.setVisibility(txtSub, !StringHelper.isEmpty(model.people.positionName));
        }
    }

    public void showLeaveType(){
        if (model == null) return;

        PeopleUIModel peopleModel = model;
        // A non-null leaveStatus counts as time off. A non-empty timeOffType wins over the status
        // text, and the line is hidden only when both are missing.
        boolean tmpHaveTimeOff = peopleModel.leaveStatus != null;
        boolean isEmpty = StringHelper.isEmpty(peopleModel.timeOffType);

        if (!isEmpty){
            txtSub.setText(peopleModel.timeOffType);
        }else if (tmpHaveTimeOff){
            txtSub.setText(SocialItemUIHelper.getLeaveStatusText(itemView.getContext(), peopleModel.leaveStatus));
        }

        txtSub.setVisibility(!tmpHaveTimeOff && isEmpty ? View.GONE : View.VISIBLE);
    }

    public void showImageStatusType(boolean show){
        // The icon can only be shown when the holder was built with showLeave true.
        imgStatusType.setVisibility(show && _showLeave ? View.VISIBLE : View.GONE);
    }

    public void setOnItemLongClickListener(Delegate<Boolean> onIemLongClickListener) {
        _onIemLongClickListener = onIemLongClickListener;
    }

    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The branches are tried in order, so a set select action stops both the checkbox
            // toggle and the navigation.
            if (_selectAction != null)
                _selectAction.call(model.people);
            else if (chkSelected.getView().getVisibility() == View.VISIBLE)
                chkSelected.setChecked(!chkSelected.isChecked());
            else if (model != null && model.people.isActive)
                PeopleHelper.navigateToPeopleDetail(model.people, imgMain);
        }
    };

    private View.OnLongClickListener _onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The delegate runs before the checkbox is ticked; the long press is consumed even
            // when no delegate is set.
            if (_onIemLongClickListener != null) {
                _onIemLongClickListener.execute(view, true);
                chkSelected.setChecked(true);
            }

            return true;
        }
    };

    public void setSelectPeopleAction(Action1<People> action) {
        _selectAction = action;
    }
}
