/*
 * Shows a bottom sheet of actions for one channel: members, follow or unfollow, favorite, leave,
 * delete and settings. The constructor takes the group from the UI model and gets admin and
 * member-count data for the signed-in user from GroupHelper.getGroupActionModel. It labels the
 * follow and favorite rows from the group's current flags and shows each row according to the
 * membership, admin and prohibited flags. Each click handler closes the sheet and passes the work
 * to GroupHelper, ChannelHelper or a new screen; leave and delete also pass on
 * _leaveOrDeleteAction.
 */
package drataren.workmates.group.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupActionModel;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.shared.ui.dialog.ExecutingDialog;
import drataren.workmates.shared.ui.view.ItemActionView;

import rx.functions.Action0;

public class ChannelActionDialog extends BottomSheetDialog
{
    private final View.OnClickListener _onMemberClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Starts the members screen from the activity reported by ApplicationState, not from
            // the dialog's context; with no such activity the click is ignored and the sheet stays
            // open.
            Context context = ApplicationState.getCurrentActivity();

            if(context == null)
                return;

            dismiss();
            // The members screen is a GeneralActivity that DataParams sets up as an employee list
            // for this channel id, titled with the members string.
            DataParams params = new DataParams(DataParamType.EMPLOYEE);
            params.setChannelId(_group.id);
            params.setTitle(context.getString(R.string.members));
            GeneralActivity.Companion.startActivity(context, params);
        }
    };

    private final View.OnClickListener _onFollowClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(_group == null)
                return;

            final Context context = getContext();

            if(context == null)
                return;

            dismiss();

            // The follow dialog gets the same isFollowing flag that chose the Follow or Unfollow
            // label; when it is dismissed, this sheet is dismissed again as well.
            ExecutingDialog followDlg = GroupHelper.showFollowDialog(context, _group, _group.isFollowing);
            followDlg.setOnDismissListener(di -> dismiss());
            followDlg.show();
        }
    };

    private final View.OnClickListener _onLeaveClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Context context = getContext();

            if(context == null || actionModel == null)
                return;

            dismiss();

            // Passes the admin flag, last-admin flag and member count from the action model; the
            // completion callback closes the sheet and runs _leaveOrDeleteAction when it is
            // non-null.
            GroupHelper.executeLeaveChannel(context, _loginUserId,
                    _group, actionModel.isAdmin, actionModel.isLastAdmin, actionModel.memberSize, () ->
                    {
                        ChannelActionDialog.this.dismiss();
                        if(_leaveOrDeleteAction != null)
                            _leaveOrDeleteAction.call();
                    });
        }
    };

    private final View.OnClickListener _onDeleteClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            final Context context = ApplicationState.getCurrentActivity();
            if(context == null)
                return;

            ChannelActionDialog.this.dismiss();

            // Deletion needs confirmation: deleteChannel runs only from this dialog's execute
            // action, and the dialog shows a description, confirm and cancel texts and no title.
            final ExecutingDialog execDialog = new ExecutingDialog(context, R.layout.stack_execute_dialog);
            execDialog.setExecuteAction(() ->
            {
                GroupHelper.deleteChannel(context, _group, _leaveOrDeleteAction);
                ChannelActionDialog.this.dismiss();
            });

            String title = context.getResources().getString(R.string.delete_channel_message);
            execDialog.setDescription(LocalizeHelper.INSTANCE.strFormat(title));
            execDialog.setExecute(context.getResources().getString(R.string.confirm_delete_channel));
            execDialog.setCancelText(context.getResources().getString(R.string.no_change_my_mind));
            execDialog.showTitle(false);
            execDialog.show();
        }
    };

    private final View.OnClickListener _onSettingClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Activity activity = ApplicationState.getCurrentActivity();

            if(activity == null)
                return;

            // Settings open before the sheet is dismissed; with no current activity nothing
            // happens and the sheet stays open.
            GroupHelper.openChannelSettings(activity, _group.id);
            ChannelActionDialog.this.dismiss();
        }
    };

    private final View.OnClickListener _onCancelClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ChannelActionDialog.this.dismiss();
        }
    };

    private Action0 _leaveOrDeleteAction;
    private final TextView _txtCancel;
    private final ItemActionView _leaveView;
    private final ItemActionView _memberView;
    private final ItemActionView _followView;
    private final ItemActionView _deleteView;
    private final ItemActionView _settingView;
    private final ItemActionView _favoriteView;
    private final Group _group;
    private final String _loginUserId;
    private final GroupActionModel actionModel;

    /**
     * groupActionModel and its group must be non-null, because the group's fields are read here
     * without a check.
     */
    public ChannelActionDialog(Context context, GroupUIModel groupActionModel, boolean channelIsProhibited, boolean meIsActiveMember)
    {
        super(context, R.style.WmBottomSheetDialogTheme);
        setContentView(R.layout.channel_action_dialog);
        _group = groupActionModel.group;
        _loginUserId = AuthenticationStore.getUserId();
        // actionModel is computed once here, so leave uses the admin and member-count values from
        // when the sheet was built.
        actionModel = GroupHelper.getGroupActionModel(_group, _loginUserId);

        //get view
        _txtCancel = findViewById(R.id.txtCancel);
        _leaveView = findViewById(R.id.leaveView);
        _memberView = findViewById(R.id.memberView);
        _followView = findViewById(R.id.followView);
        _deleteView = findViewById(R.id.deleteView);
        _settingView = findViewById(R.id.settingView);
        _favoriteView = findViewById(R.id.favoriteView);

        //setup view
        _followView.setText(context.getString(_group.isFollowing ? R.string.Unfollow : R.string.Follow));
        _favoriteView.setText(context.getString(_group.isFavorite ? R.string.Remove_from_Favorites : R.string.Add_to_Favorites));
        _followView.setIcon(_group.isFollowing ? R.drawable.ic_unfollow : R.drawable.ic_follow);
        _favoriteView.setIcon(_group.isFavorite ? R.drawable.icn_unfavorite : R.drawable.icn_favorite);

        // Members shows for active members; leave and follow for active members of a channel that
        // is not prohibited; delete for channel admins of a channel that is not prohibited,
        // whether or not they are active members; settings for active members who are channel
        // admins. The favorite row keeps its layout visibility.
        _memberView.setVisibility(meIsActiveMember ? View.VISIBLE : View.GONE);
        _leaveView.setVisibility(meIsActiveMember && !channelIsProhibited ? View.VISIBLE : View.GONE);
        _followView.setVisibility(meIsActiveMember && !channelIsProhibited ? View.VISIBLE : View.GONE);
        _deleteView.setVisibility(groupActionModel.isChannelAdmin && !channelIsProhibited ? View.VISIBLE : View.GONE);
        _settingView.setVisibility(meIsActiveMember && groupActionModel.isChannelAdmin ? View.VISIBLE : View.GONE);

        // Passes the favorite change to ChannelHelper.updateFavorite, then reads _group.isFavorite
        // again for the icon just before the sheet closes.
        _favoriteView.setOnClickListener(v ->
        {
            ChannelHelper.INSTANCE.updateFavorite(context, _group, false);
            _favoriteView.setIcon(_group.isFavorite ? R.drawable.icn_unfavorite : R.drawable.icn_favorite);
            dismiss();
        });

        //register event
        _leaveView.setOnClickListener(_onLeaveClick);
        _txtCancel.setOnClickListener(_onCancelClick);
        _memberView.setOnClickListener(_onMemberClick);
        _followView.setOnClickListener(_onFollowClick);
        _deleteView.setOnClickListener(_onDeleteClick);
        _settingView.setOnClickListener(_onSettingClick);
    }
}
