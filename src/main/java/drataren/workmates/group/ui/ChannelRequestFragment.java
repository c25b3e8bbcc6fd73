/*
 * Shows pending request counts for one channel, covering posts, comments and members, plus a
 * history entry, with each row opening its own screen. The channel id comes from the "$groupId"
 * argument. While resumed, channel store items are converted to Group and pushed into
 * _channelSource; the data view combines that stream with the group info observable, and each
 * combined pair updates the counts and the row visibility, while syncing starts
 * GetPendingRequestAction. The post and comment handlers read _infoModel, which is set only after
 * data arrives, so those rows do nothing before then.
 */
package drataren.workmates.group.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.Disposable;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.group.action.GetPendingRequestAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.feed.model.PendingParams;
import drataren.workmates.kotlin.feed.ui.activity.RequestFeedActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class ChannelRequestFragment extends FragmentBase {
    public ChannelRequestFragment() {
    }

    private View _mainView;
    private RequestItemView _postView;
    private RequestItemView _memberView;
    private RequestItemView _commentView;
    private RequestItemView _historyView;
    /**
     * Null until the first combined emission; the click handlers read their counts from it.
     */
    private GroupInfoModel _infoModel;
    private String _groupId;

    /**
     * Keeps the latest Group so a new combineLatest subscriber gets it at once; combineLatest
     * emits nothing until both sources have emitted once.
     */
    private final BehaviorSubject<Group> _channelSource = BehaviorSubject.create();
    private Disposable _channelDisposable;

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        lifeCycle.addOnResume(()->{
            // Each resume subscribes to the channel for _groupId and converts every item with
            // GroupHelper.createGroup before pushing it into _channelSource.
            _channelDisposable = ShareHelper.INSTANCE.obsBGStore(ChannelHelper.INSTANCE.obsChannel(_groupId),
                                                                 channelItem -> {
                Group group = GroupHelper.createGroup(channelItem);
                _channelSource.onNext(group);
            });
        });
        lifeCycle.addOnPause(()->{
            if (_channelDisposable != null)
                _channelDisposable.dispose();
            _channelDisposable = null;
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The fragment needs arguments holding "$groupId"; the subscriptions, the sync action and
        // every click handler use this id.
        _groupId = bundle.getString("$groupId");

        _mainView = inflater.inflate(R.layout.channel_request_fragment, container, false);
        _postView = (RequestItemView) _mainView.findViewById(R.id.postView);
        _memberView = (RequestItemView) _mainView.findViewById(R.id.memberView);
        _commentView = (RequestItemView) _mainView.findViewById(R.id.commentView);
        _historyView = (RequestItemView) _mainView.findViewById(R.id.historyView);

        _postView.showNumber(true);
        _memberView.showNumber(true);
        _commentView.showNumber(true);

        _postView.setOnClickListener(view->{
            // Without info the row ignores taps, because the pending count it would pass comes
            // from _infoModel.
            if (_infoModel == null)
                return;

            PendingParams pendingParams = new PendingParams();
            pendingParams.setAdmin(true);
            pendingParams.setHasPending(true);
            pendingParams.setChannelId(_groupId);
            pendingParams.setPendingCount(_infoModel.postRequestCount);

            RequestFeedActivity.Companion.startActivity(getContext(), pendingParams);
        });

        _commentView.setOnClickListener(view->{
            if (_infoModel == null)
                return;

            PendingParams pendingParams = new PendingParams();
            pendingParams.setAdmin(true);
            pendingParams.setHasComment(true);
            pendingParams.setChannelId(_groupId);
            pendingParams.setPendingCount(_infoModel.commentRequestCount);

            RequestFeedActivity.Companion.startActivity(getContext(), pendingParams);
        });

        _memberView.setOnClickListener(view->{
            // Unlike the post and comment rows, the member row opens even without info, passing a
            // count of 0.
            MemberRequestActivity.startActivity(
                getContext(),
                _groupId,
                _infoModel == null ? 0 : _infoModel.membershipRequestCount);
        });

        _historyView.setOnClickListener(view->{
            GroupHelper.openChannelHistory(getContext(), _groupId);
        });

        // Only the starting visibility; onDataChanging recomputes it on each emission.
        _memberView.setVisibility(GroupHelper.isCompanyFeed(_groupId) ? View.GONE : View.VISIBLE);

        return _mainView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[] {
            new DataView<Pair<GroupInfoModel, Group>>() {
                @Override
                protected ActionBase onSyncData() {
                    return new GetPendingRequestAction(_groupId);
                }

                @Override
                protected Observable<Pair<GroupInfoModel, Group>> createDataSource() {
                    return Observable.combineLatest(GroupHelper.obsGroupInfo(_groupId), _channelSource.asObservable(), (GroupInfoModel info, Group group)-> new Pair<>(info, group));
                }

                @Override
                protected void onDataChanging(Pair<GroupInfoModel, Group> data) {
                    _infoModel = data.first;
                    Group group = data.second;

                    // Missing info counts as zero for all three rows.
                    int post = _infoModel == null ? 0 : _infoModel.postRequestCount;
                    int comment = _infoModel == null ? 0 : _infoModel.commentRequestCount;
                    int member = _infoModel == null ? 0 : _infoModel.membershipRequestCount;

                    _postView.setNumber(post);
                    _commentView.setNumber(comment);
                    _memberView.setNumber(member);

                    // The member row is always hidden for the company feed; otherwise it shows
                    // when member requests are pending or the channel is Closed, so a Closed
                    // channel with 0 requests still shows it. The post and comment rows show when
                    // requests are pending or the matching approval setting is on.
                    ShareHelper.INSTANCE.visibleView(_memberView, !GroupHelper.isCompanyFeed(_groupId) && (member > 0 || (group != null && group.privacyType == GroupType.Closed)));
                    ShareHelper.INSTANCE.visibleView(_postView, post > 0 || (group != null && group.settings != null && group.settings.isPostApproval));
                    ShareHelper.INSTANCE.visibleView(_commentView, comment > 0 || (group != null && group.settings != null && group.settings.isCommentApproval));
                }
            }
        };
    }
}
