/*
 * Shows the about section of a channel: its privacy type with label, description and icon, the
 * group description, a member-count button, and buttons for follow, leave, delete and settings.
 * While the fragment is resumed it subscribes to the channel store for the id taken from the
 * "$groupId" argument. It converts each channel with GroupHelper.toGroup and pushes the result
 * into a BehaviorSubject. The single DataView reads that subject and calls bindData, which caches
 * the group for the click handlers and sets each control's visibility from privacy type,
 * membership, admin rights and whether the id is the company feed. The host supplies the leave and
 * delete callbacks through setters.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.kotlin.channel.action.SyncChannelDetailAction;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.view.IconTextView;
import drataren.workmates.shared.ui.dialog.ExecutingDialog;
import drataren.workmates.shared.ui.media.TransformImage;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class GroupDetailsAboutFragment extends FragmentBase {
    private String _groupId;
    /**
     * Latest group from bindData; it is null until the first model arrives, and the follow, delete
     * and settings handlers return early while it is null.
     */
    private Group _group;
    /**
     * Computed once from the id in onCreateContentView; when true it hides the type section and
     * the delete, leave and follow buttons, and onSyncData skips the sync.
     */
    private boolean _isCompanyChannel;

    private IconTextView _btnSetting;
    private IconTextView _btnDelete;
    private IconTextView _btnFollow;
    private IconTextView _btnLeave;
    private IconTextView _btnNumberMember;

    private View _viewAboutGroup;
    private View _viewAboutType;

    /**
     * Host callbacks: the leave action runs directly on the Leave button, and the delete action is
     * handed to GroupHelper.deleteChannel after the user confirms.
     */
    private Action0 _leaveAction;
    private Action0 _deleteAction;

    private TextView _txtGroupDescription;
    private TextView _txtChannelDesc;
    private TextView _txtChannelType;
    private TransformImage _imgType;
    /**
     * Store subscription, held only between resume and pause.
     */
    private Disposable _channelDisposable;
    /**
     * A BehaviorSubject replays its latest model to a new subscriber, so the DataView still gets
     * current data if it subscribes after the store has already emitted.
     */
    private final BehaviorSubject<GroupUIModel> _groupSource = BehaviorSubject.create();

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Disposing on pause stops store updates while the fragment is not resumed; nulling the
        // field makes a repeated pause a no-op.
        lifeCycle.addOnPause(() -> {
            if (_channelDisposable != null) _channelDisposable.dispose();
            _channelDisposable = null;
        });

        // Each resume opens a fresh subscription, keyed by the _groupId read in
        // onCreateContentView, so every channel emission reaches bindData through _groupSource.
        lifeCycle.addOnResume(() ->
                _channelDisposable = ShareHelper.INSTANCE.obsStore(ChannelHelper.INSTANCE.obsChannelUIModel(_groupId),
                        channel -> _groupSource.onNext(GroupHelper.toGroup(channel))));
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_details_about_fragment, container, false);

        // The fragment must be created with an arguments bundle holding this key, because
        // getArguments() is dereferenced directly.
        _groupId = getArguments().getString("$groupId");
        _isCompanyChannel = GroupHelper.isCompanyFeed(_groupId);
        _txtChannelType = view.findViewById(R.id.txtChannelType);
        _txtChannelDesc = view.findViewById(R.id.txtChannelDesc);
        _txtGroupDescription = view.findViewById(R.id.txtDescription);

        _btnNumberMember = view.findViewById(R.id.btnNumberMember);
        _viewAboutGroup = view.findViewById(R.id.viewAboutGroup);
        _viewAboutType = view.findViewById(R.id.viewAboutType);

        _btnSetting = view.findViewById(R.id.btnSetting);
        _btnDelete = view.findViewById(R.id.btnDelete);
        _btnFollow = view.findViewById(R.id.btnFollow);
        _btnLeave = view.findViewById(R.id.btnLeave);
        _imgType = view.findViewById(R.id.imgType);

        // The null check makes a tap harmless if the host never called setLeaveAction.
        _btnLeave.setOnClickListener(v -> {
            if (_leaveAction != null) _leaveAction.call();
        });

        _btnFollow.setOnClickListener(v -> {
            // Nothing happens before the first bindData or once the fragment is detached, when
            // getContext() returns null.
            if (_group == null) return;

            Context context = getContext();
            if (context == null) return;

            GroupHelper.showFollowDialog(context, _group, _group.isFollowing).show();
        });

        _btnDelete.setOnClickListener(v -> {
            Context context = getContext();
            if (context == null || _group == null) return;

            // Deletion only happens from the dialog's execute action, so cancelling leaves the
            // channel untouched; _deleteAction is read when the user confirms, not when the button
            // is tapped.
            ExecutingDialog dialog = new ExecutingDialog(context, R.layout.stack_execute_dialog);
            dialog.setExecuteAction(() -> GroupHelper.deleteChannel(context, _group, _deleteAction));
            dialog.setDescription(LocalizeHelper.INSTANCE.strFormat(context.getResources().getString(R.string.delete_channel_message)));
            dialog.setExecute(context.getResources().getString(R.string.confirm_delete_channel));
            dialog.setCancelText(context.getResources().getString(R.string.no_change_my_mind));
            dialog.showTitle(false);
            dialog.show();
        });

        _btnSetting.setOnClickListener(v -> {
            Context context = getContext();
            if (context != null && _group != null)
                GroupHelper.openChannelSettings(context, _group.id);
        });

        // Opening the member list needs only _groupId, so it works even before any group data is
        // bound.
        _btnNumberMember.setOnClickListener(_onViewGroupMembersClick);

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // A single subscriber both starts syncing and supplies data: onSyncData starts a detail
        // sync, and createDataSource exposes _groupSource.
        return new SubscriptionInfo[]{
                new DataView<GroupUIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // The company feed starts no sync; both paths return null, so no action is
                        // handed back to the DataView.
                        if (_isCompanyChannel) return null;
                        new SyncChannelDetailAction(_groupId).start();
                        return null;
                    }

                    @Override
                    protected Observable<GroupUIModel> createDataSource() {
                        return _groupSource.asObservable();
                    }

                    @Override
                    protected void onDataChanging(GroupUIModel data) {
                        // A null model is ignored, so the previous binding stays on screen.
                        if (data != null) bindData(data);
                    }
                }
        };
    }

    /**
     * Called for each non-null model; it rebinds every text, icon and visibility, so the screen
     * always reflects only the latest model.
     */
    private void bindData(GroupUIModel data) {
        final Resources resources = getResources();
        boolean isOpen = data.group.privacyType == GroupType.Open;
        boolean isClosed = data.group.privacyType == GroupType.Closed;
        boolean isSecret = data.group.privacyType == GroupType.Secret;
        // A non-null value from this setting selects the "_extra" description variants for closed
        // and secret channels.
        boolean isVisibleForHr = SettingHelper.INSTANCE.extraChannelVisibleDateToHrAdmin() != null;

        _group = data.group;
        if (data.group.privacyType == GroupType.Open) {
            _setChannelInfo(
                    resources.getString(R.string.open_channel),
                    resources.getString(R.string.open_channel_description),
                    R.drawable.ic_unlock
            );
        } else if (data.group.privacyType == GroupType.Closed) {
            _setChannelInfo(
                    resources.getString(R.string.closed_channel),
                    isVisibleForHr ? resources.getString(R.string.closed_channel_description_extra)
                            : _viewAboutGroup.getContext().getString(R.string.closed_channel_description),
                    R.drawable.ic_lock
            );
        } else if (data.group.privacyType == GroupType.Secret) {
            _setChannelInfo(
                    resources.getString(R.string.secret_channel),
                    resources.getString(isVisibleForHr ? R.string.secret_channel_description_extra : R.string.secret_channel_description),
                    R.drawable.ic_not_see
            );
        } else
            _setChannelInfo(null, null, R.drawable.ic_unlock);

        _txtGroupDescription.setText(data.group.description);
        // For example, if R.string.members is "Members" and numberOfMembers is 12, the label reads
        // "Members (12)".
        _btnNumberMember.setText(String.format("%s (%s)", getString(R.string.members), String.valueOf(data.group.numberOfMembers)));
        _btnFollow.setText(_btnFollow.getContext().getString(data.group.isFollowing ? R.string.Unfollow : R.string.Follow));
        _btnFollow.setIcon(data.group.isFollowing ? R.drawable.ic_unfollow : R.drawable.ic_follow);

        _viewAboutType.setVisibility(_isCompanyChannel ? View.GONE : View.VISIBLE);
        // Delete needs channel-admin rights on a channel other than the company feed, while
        // settings below needs admin rights plus membership.
        _btnDelete.setVisibility(data.isChannelAdmin && !_isCompanyChannel ? View.VISIBLE : View.GONE);
        // Leave and follow are offered only to members, and never on the company feed.
        _btnLeave.setVisibility(!_isCompanyChannel && data.group.isMember ? View.VISIBLE : View.GONE);
        _btnFollow.setVisibility(!_isCompanyChannel && data.group.isMember ? View.VISIBLE : View.GONE);
        // The whole description block is hidden when the description is empty, rather than showing
        // an empty text.
        _viewAboutGroup.setVisibility(StringHelper.isEmpty(data.group.description) ? View.GONE : View.VISIBLE);
        _btnSetting.setVisibility(data.isChannelAdmin && data.group.isMember ? View.VISIBLE : View.GONE);
        // The member count is always shown for open and closed channels; for a secret channel it
        // is shown only to members or to users whose ChannelHelper check allows viewing closed and
        // secret channels.
        _btnNumberMember.setVisibility(isOpen || isClosed ||
                (isSecret && (data.group.isMember || ChannelHelper.INSTANCE.canViewCloseSecretChannel()))
                ? View.VISIBLE : View.GONE);
    }

    /**
     * These callbacks are read when a button is tapped, so they can be set at any time before the
     * user acts.
     */
    public void setLeaveAction(Action0 leaveAction) {
        this._leaveAction = leaveAction;
    }

    public void setDeleteAction(Action0 deleteAction) {
        this._deleteAction = deleteAction;
    }

    /**
     * Passing null for type and desc clears both text views.
     */
    private void _setChannelInfo(String type, CharSequence desc, int iconTypeRes) {
        _txtChannelType.setText(type);
        _txtChannelDesc.setText(desc);
        _imgType.setImageResource(iconTypeRes);
    }

    private View.OnClickListener _onViewGroupMembersClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = getContext();
            if (context != null && _groupId != null) {
                DataParams params = new DataParams(DataParamType.EMPLOYEE);
                params.setChannelId(_groupId);
                params.setTitle(context.getString(R.string.members));
                GeneralActivity.Companion.startActivity(context, params);
            }
        }
    };
}
