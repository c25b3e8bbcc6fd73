/*
 * Static helpers for channel (group) screens, in three kinds. Pure functions parse colors, filter
 * groups and convert ChannelItem/ChannelUIModel data into Group/GroupUIModel objects. Reactive
 * views are built by combining GroupStore, SocialStore and NotificationStore observables. Network
 * operations (follow, join, request, leave, delete, approve or reject pending members and posts)
 * all show a progress indicator, run the HTTP call on a new thread, handle the result on the
 * Android main thread, hide the progress, and on success start store actions such as
 * DeleteChannelAction or SyncFeedAction so the stores update. Most network entry points return
 * early when NetworkMessageHelper.isShowOffline() is true or the context is null, and the ids "0"
 * and "1" mark the two feed groups throughout.
 */
package drataren.workmates.group.business;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.helper.JsonHelper;
import drataren.android.network.HttpResult;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.group.action.DeletePendingMemberAction;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupActionModel;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.group.store.JoinGroupAction;
import drataren.workmates.kotlin.channel.action.DeleteChannelAction;
import drataren.workmates.kotlin.channel.action.SyncChannelDetailAction;
import drataren.workmates.kotlin.channel.action.UpdateDiscoverChannelAction;
import drataren.workmates.kotlin.channel.action.UpdateFollowAction;
import drataren.workmates.kotlin.channel.model.ChannelColorItem;
import drataren.workmates.kotlin.channel.model.ChannelItem;
import drataren.workmates.kotlin.channel.model.ChannelUIModel;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.ErrorModel;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.ExecutingDialog;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.actions.DeletePendingPostAction;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.actions.SyncFeedAction;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupHelper {

    /**
     * Converts a color string, with or without a leading '#', into an ARGB int through
     * Color.parseColor. Null or empty input, and any parse failure, return 0, which is the same
     * int as fully transparent black. Example: "FF0000" becomes "#FF0000" and returns 0xFFFF0000.
     */
    public static int getColorHex(String colorString) {
        if (StringHelper.isEmpty(colorString)) {
            return 0;
        }

        try {
            // Color.parseColor needs the leading '#', so bare hex such as "00AA00" is prefixed
            // while "#00AA00" passes unchanged.
            final String color = !colorString.startsWith("#") ? "#" + colorString : colorString;
            return Color.parseColor(color);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Fixed group id "0", the id isMyFeed tests for and hasJoinAnyGroup skips.
     */
    public static String getFeedId() {
        return "0";
    }

    /**
     * Fixed group id "1", the id isCompanyFeed tests for; createGroup also falls back to it when a
     * ChannelItem has no id.
     */
    public static String getCompanyId() {
        return "1";
    }

    /**
     * Builds the action permissions for memberId in one pass over memberList: it counts every
     * admin and records whether this member is an admin or a moderator. If memberId is not in the
     * list, isAdmin and isModerator keep the GroupActionModel defaults. memberSize comes from
     * numberOfMembers, not from the list size. Returns null when the group or its member list is
     * null.
     */
    public static GroupActionModel getGroupActionModel(Group group, String memberId) {
        if (group == null || group.memberList == null) {
            return null;
        }

        GroupActionModel actionModel = new GroupActionModel();
        int adminCount = 0;

        for (GroupMember member : group.memberList) {
            if (member.memberType == MemberType.Admin) {
                adminCount++;
            }

            // If memberId appears more than once, the last matching entry decides the flags.
            if (StringHelper.equals(member.memberId, memberId)) {
                actionModel.isAdmin = member.memberType == MemberType.Admin;
                actionModel.isModerator = member.memberType == MemberType.Moderator;
            }
        }

        actionModel.memberSize = group.numberOfMembers;
        // Counts admins across the whole list, whether or not memberId is one of them. Example:
        // admins A and B give adminCount 2 and isLastAdmin false; one admin or none gives true.
        actionModel.isLastAdmin = adminCount < 2;

        return actionModel;
    }

    public static boolean isMyFeed(String groupId) {
        return StringHelper.equals(groupId, getFeedId());
    }

    public static boolean isCompanyFeed(String groupId) {
        return StringHelper.equals(groupId, getCompanyId());
    }

    /**
     * check if the user joined any groups
     */
    public static boolean hasJoinAnyGroup(ImmutableSet<Group> myGroups) {
        // The two fixed feed ids "0" and "1" do not count as joined groups; any other id returns
        // true at once. A null or empty set returns false.
        if (myGroups != null && !myGroups.isEmpty()) {
            for (Group group : myGroups) {
                if (!StringHelper.equals(group.id, getCompanyId()) && !StringHelper.equals(group.id, getFeedId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Support for group filter when doing search with filter and search text box
     */
    public static boolean filterChannel(GroupUIModel groupModel, GroupFilter filter) {
        // A null model, group or filter passes (true), so nothing is hidden when filter data is
        // missing.
        if (groupModel == null || groupModel.group == null || filter == null) {
            return true;
        }

        // With isJoining on, only groups with a pending join request pass; with it off, this
        // starts as true.
        boolean onJoining = !filter.isJoining || groupModel.group.hasPendingRequestToJoin;

        // When none of open, closed or secret is selected, privacy type is not filtered. When any
        // is selected, the group's privacyType must match one of the selected types. Example:
        // isOpen and isSecret set with a Closed group gives false.
        boolean isIgnoreFilterType = !filter.isOpen && !filter.isClosed && !filter.isSecret;
        boolean appliedOnPrivacyType = onJoining && !isIgnoreFilterType;

        if (appliedOnPrivacyType) {
            onJoining = onJoining && (
                    (filter.isOpen && groupModel.group.privacyType == GroupType.Open)
                            || (filter.isClosed && groupModel.group.privacyType == GroupType.Closed)
                            || (filter.isSecret && groupModel.group.privacyType == GroupType.Secret)
            );
        }

        // A null or empty search skips name matching; otherwise the name must contain the search
        // text, compared case-insensitively.
        if (!StringHelper.isEmpty(filter.search)) {
            return onJoining && groupModel.group.name.toLowerCase().contains(filter.search.toLowerCase());
        }

        return onJoining;
    }

    /**
     * The data source maps each emission of GroupStore.obsMyGroups to the group whose id equals
     * groupId, or null when none matches. onDataChanging passes each value on to updateAction.
     */
    public static SubscriptionInfo<Group> getSubscriptionInfoByGroupId(final String groupId, Action1<Group> updateAction) {
        return new SubscriptionInfo<Group>() {
            @Override
            protected Observable<Group> createDataSource() {
                return StoreFactory.get(GroupStore.class).obsMyGroups.map(myGroups -> {
                    for (Group group : myGroups) {
                        if (StringHelper.equals(group.getId(), groupId)) {
                            return group;
                        }
                    }
                    return null;
                });
            }

            @Override
            protected void onDataChanging(Group group) {
                updateAction.call(group);
            }
        };
    }

    /**
     * Builds a confirmation dialog but does not show it, so the caller must call show. Title,
     * button and description switch on isUnfollowing, with the group name formatted into the
     * description. The execute action sends DELETE (unfollow) or PUT (follow) to the same follow
     * URL. On success it flips group.isFollowing, dispatches UpdateFollowAction and resyncs the
     * latest feed. A failed HTTP result shows a generic snackbar, while a thrown error only hides
     * the progress.
     */
    public static ExecutingDialog showFollowDialog(final Context context, final Group group, final boolean isUnfollowing) {
        Resources res = context.getResources();
        final ExecutingDialog followDialog = new ExecutingDialog(context);

        if (isUnfollowing) {
            followDialog.setTitle(res.getString(R.string.unfollow_title));
            followDialog.setExecute(res.getString(R.string.unfollow_channel));
            followDialog.setDescription(
                    LocalizeHelper.INSTANCE.strFormat(String.format(res.getString(R.string.unfollow_description), group.name)));
        } else {
            followDialog.setTitle(res.getString(R.string.follow_title));
            followDialog.setExecute(res.getString(R.string.follow_channel));
            followDialog.setDescription(
                    LocalizeHelper.INSTANCE.strFormat(String.format(res.getString(R.string.follow_description), group.name)));
        }

        followDialog.setExecuteAction(() -> {
            // The offline check runs when the button is tapped, not when the dialog is built, so
            // going offline after it opens still stops the request.
            if (NetworkMessageHelper.isShowOffline()) {
                return;
            }

            UIHelper.showWorkingProgress(context);

            String url = WebApiUrl.getFollowChannelUrl(group.id);

            rx.Observable<HttpResult<String>> obs;
            if (isUnfollowing) {
                obs = NetworkHelper.rx_2.delete(url);
            } else {
                obs = NetworkHelper.rx_2.put(url);
            }

            // The request runs on a new thread and the result returns on the main thread, where
            // the progress and snackbar UI are touched.
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(httpResult -> {
                UIHelper.hideProgress();
                if (!httpResult.isSuccess()) {
                    SnackBarMessage.showGenericError();
                    return;
                }

                // Mutates the passed Group in place before the actions start, so any holder of the
                // same object sees the new follow state.
                group.isFollowing = !isUnfollowing;

                new UpdateFollowAction(group.id, group.isFollowing).start();
                // Then asks for a sync of the latest feed with a default FeedFilter.
                new SyncFeedAction(new FeedFilter(), DetectLoadType.LATEST).start();

            }, error -> UIHelper.hideProgress());

        });

        return followDialog;
    }

    /**
     * Sends a PUT to the group action URL; context is used only for the progress indicator. On
     * success it marks the group followed, then starts JoinGroupAction, a channel detail sync and
     * a latest-feed sync, in that order.
     */
    public static void joinChannel(final Context context, final Group group) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        UIHelper.showWorkingProgress(context);
        String url = WebApiUrl.getGroupActionUrl(group.id);
        NetworkHelper.rx_2.put(url).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult -> {
                    UIHelper.hideProgress();
                    if (!httpResult.isSuccess()) {
                        SnackBarMessage.showGenericError();
                        return;
                    }

                    group.isFollowing = true;

                    new JoinGroupAction(group).start();
                    new SyncChannelDetailAction(group.id).start();
                    new SyncFeedAction(new FeedFilter(), DetectLoadType.LATEST).start();

                }, error -> UIHelper.hideProgress());
    }

    /**
     * Sends a PUT to the join-request URL. The response body is deserialized as a ChannelItem and
     * passed to UpdateDiscoverChannelAction, so the discover list takes the server's returned
     * channel state.
     */
    public static void requestChannel(final Context context, final Group group) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        UIHelper.showWorkingProgress(context);
        String url = WebApiUrl.getRequestJoinChannelUrl(group.id);
        NetworkHelper.rx_2.put(url).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult -> {
                    UIHelper.hideProgress();
                    if (!httpResult.isSuccess()) {
                        SnackBarMessage.showGenericError();
                        return;
                    }

                    new UpdateDiscoverChannelAction(JsonHelper.INSTANCE.deSerialize(ChannelItem.class, httpResult.data)).start();
                }, error -> UIHelper.hideProgress());
    }

    /**
     * Same as requestChannel but with DELETE on the same URL. The returned ChannelItem again
     * updates the discover list.
     */
    public static void cancelRequestChannel(final Context context, final Group group) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        UIHelper.showWorkingProgress(context);

        String url = WebApiUrl.getRequestJoinChannelUrl(group.id);
        NetworkHelper.rx_2.delete(url).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult -> {
                    UIHelper.hideProgress();
                    if (!httpResult.isSuccess()) {
                        SnackBarMessage.showGenericError();
                        return;
                    }

                    new UpdateDiscoverChannelAction(JsonHelper.INSTANCE.deSerialize(ChannelItem.class, httpResult.data)).start();
                }, error -> UIHelper.hideProgress());
    }

    /**
     * Performs no offline or context check itself; executeLeaveChannel does that before building
     * the dialog that calls this. The JSON body names the member to remove through the "memberId"
     * key.
     */
    public static void leaveChannel(Context context, final Group group, String userId, Action0 callBack, Action1<String> errorAction) {
        UIHelper.showWorkingProgress(context);

        String url = WebApiUrl.leaveGroupUrl(group.id);
        String body = drataren.workmates.shared.utilities.JsonHelper.getJsonString("memberId", userId);
        NetworkHelper.rx_2.delete(url, body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult -> {
                    UIHelper.hideProgress();
                    // A 404 is handled like success, so the callback and local channel removal
                    // still run.
                    if (!httpResult.isSuccess() && !httpResult.isNotFound()) {
                        // Server error text from the ErrorModel goes to errorAction only when both
                        // are present; otherwise a generic snackbar is shown.
                        ErrorModel errorModel = JsonHelper.INSTANCE.deSerialize(ErrorModel.class, httpResult.data);
                        String error = errorModel != null ? errorModel.getError() : null;
                        if (!StringHelper.isEmpty(error) && errorAction != null) {
                            errorAction.call(error);
                        } else {
                            SnackBarMessage.showGenericError();
                        }
                        return;
                    }

                    // callBack runs before DeleteChannelAction and the feed sync are started.
                    if (callBack != null) {
                        callBack.call();
                    }

                    new DeleteChannelAction(group.id).start();
                    new SyncFeedAction(new FeedFilter(), DetectLoadType.LATEST).start();

                }, error -> UIHelper.hideProgress());
    }

    /**
     * Sends DELETE for the whole group, and a 404 counts as success. Here DeleteChannelAction
     * starts before callBack, the reverse of the order in leaveChannel.
     */
    public static void deleteChannel(final Context context, final Group group, final Action0 callBack) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        UIHelper.showWorkingProgress(context);

        String url = WebApiUrl.deleteGroupUrl(group.id);
        NetworkHelper.rx_2.delete(url).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    UIHelper.hideProgress();

                    if (!result.isSuccess() && !result.isNotFound()) {
                        SnackBarMessage.showGenericError();
                        return;
                    }

                    new DeleteChannelAction(group.id).start();

                    if (callBack != null) {
                        callBack.call();
                    }

                }, error -> UIHelper.hideProgress());
    }

    public static void openCreateChannel(Context context) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        // The chain GETs the create URL, deserializes the body as a JWT string and turns it into a
        // cookie-backed WebRequest. It is handed unsubscribed to openWebRequestActivity, which
        // decides when it runs.
        Observable<WebRequest> createChannelObservable = NetworkHelper.rx_2.get(WebApiUrl.getCreateChannelUrl())
                .flatMap(result -> {
                    if (!result.isSuccess()) {
                        // A failed response becomes an error, so the WebRequest observable fails
                        // instead of emitting.
                        return Observable.error(new Throwable());
                    }

                    String jwtToken = drataren.workmates.shared.utilities.JsonHelper.deSerialize(String.class, result.data, null);
                    return WebRequestHelper.obsCookieRequest(jwtToken);
                });

        WebRequestHelper.openWebRequestActivity(context, true, createChannelObservable);
    }

    public static void openChannelSettings(Context context, String channelId) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        //all company feed group id => 0
        String groupId = GroupHelper.isCompanyFeed(channelId) ? "0" : channelId;

        // Example: channelId "1" fetches settings for "0", while "42" stays "42". The
        // JWT-to-WebRequest chain is the same as in openCreateChannel.
        Observable<WebRequest> channelSettingsObservable = NetworkHelper.rx_2.get(WebApiUrl.getChannelSettingsUrl(groupId))
                .flatMap(result -> {
                    if (!result.isSuccess()) {
                        return Observable.error(new Throwable());
                    }

                    String jwtToken = drataren.workmates.shared.utilities.JsonHelper.deSerialize(String.class, result.data, null);
                    return WebRequestHelper.obsCookieRequest(jwtToken);
                });

        WebRequestHelper.openWebRequestActivity(context, true, channelSettingsObservable);
    }

    public static void openChannelHistory(Context context, String channelId) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        //all company feed group id => 0
        String groupId = GroupHelper.isCompanyFeed(channelId) ? "0" : channelId;

        // Same flow as openChannelSettings, but against the channel history URL.
        Observable<WebRequest> channelHistoryObservable = NetworkHelper.rx_2.get(WebApiUrl.getChannelHistoryUrl(groupId))
                .flatMap(result -> {
                    if (!result.isSuccess()) {
                        return Observable.error(new Throwable());
                    }

                    String jwtToken = drataren.workmates.shared.utilities.JsonHelper.deSerialize(String.class, result.data, null);
                    return WebRequestHelper.obsCookieRequest(jwtToken);
                });

        WebRequestHelper.openWebRequestActivity(context, true, channelHistoryObservable);
    }

    public static Observable<GroupInfoModel> obsGroupInfo(String groupId) {
        return StoreFactory.get(GroupStore.class).obsGroupInfo(groupId);
    }

    /**
     * Returns null, not an empty observable, when StoreFactory gives no GroupStore. Otherwise it
     * recomputes on every emission of either my groups or discover groups.
     */
    public static Observable<Group> obsGroupById(String groupId) {
        GroupStore groupStore = StoreFactory.get(GroupStore.class);
        if (groupStore == null) {
            return null;
        }

        return Observable.combineLatest(groupStore.obsMyGroups, groupStore.obsDiscoverGroups,
                (myGroups, allGroups) -> {
                    // A null id yields null on every emission.
                    if (groupId == null) {
                        return null;
                    }

                    Group group = null;
                    for (Group data : myGroups) {
                        if (StringHelper.equals(groupId, data.id)) {
                            group = data;
                            break;
                        }
                    }

                    // Discover groups are searched after my groups and overwrite a match, so when
                    // an id is in both lists the discover copy is emitted.
                    for (Group data : allGroups) {
                        if (StringHelper.equals(groupId, data.id)) {
                            group = data;
                            break;
                        }
                    }

                    return group;
                });
    }

    /**
     * Narrows obsPendingPosts to the item whose social id equals socialId. It emits null while
     * that item is absent or the group has no pending entry.
     */
    public static Observable<SocialItemUIModel<SocialItem>> obsPendingPost(String groupId, String socialId) {
        return GroupHelper.obsPendingPosts(groupId)
                .map(new Func1<Collection<SocialItemUIModel<SocialItem>>, SocialItemUIModel<SocialItem>>() {
                    @Override
                    public SocialItemUIModel<SocialItem> call(Collection<SocialItemUIModel<SocialItem>> items) {
                        if (items == null) {
                            return null;
                        }

                        for (SocialItemUIModel<SocialItem> item : items) {
                            if (StringHelper.equals(item.socialItem.getId(), socialId)) {
                                return item;
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Combines org people, this group's entry from the pending-post map and the network online
     * state, and builds a new list whenever any source emits. An item is kept only while it is
     * flagged pending and updateReference(people) returns true, and each kept item is wrapped with
     * the current online model.
     */
    public static Observable<Collection<SocialItemUIModel<SocialItem>>> obsPendingPosts(String groupId) {
        Observable<OnlineModel> networkOnline = StoreFactory.get(NotificationStore.class).networkOnlineSource;

        return Observable.combineLatest(PeopleHelper.obsOrgPeople(),
                StoreFactory.get(SocialStore.class).obsPendingPosts.map(feedItemsMap -> feedItemsMap.get(groupId)),
                networkOnline,
                (people, items, onlineModel) -> {

                    // A group with no entry in the pending map yields null rather than an empty
                    // collection.
                    if (items == null) {
                        return null;
                    }

                    Collection<SocialItemUIModel<SocialItem>> cacheItems = new ArrayList<>();
                    for (SocialItem item : items) {
                        if (item.isPending && item.updateReference(people)) {
                            cacheItems.add(new SocialItemUIModel<>(item, onlineModel, null));
                        }
                    }
                    return cacheItems;
                });

    }

    /**
     * Approve sends PUT and reject sends DELETE to the same URL, with the member id in the JSON
     * body. Either success removes the member locally through DeletePendingMemberAction; a 404 is
     * shown as a generic error here, unlike the post flow.
     */
    public static void executePendingMemberAction(final Context context, boolean isApprove, final String groupId, final PendingMemberItem memberItem) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        UIHelper.showWorkingProgress(context);

        String url = WebApiUrl.getPendingMemberActionUrl(groupId);
        final String body = drataren.workmates.shared.utilities.JsonHelper.getJsonString("memberId", memberItem.memberId);

        rx.Observable<HttpResult<String>> action;

        if (isApprove) {
            action = NetworkHelper.rx_2.put(url, body);
        } else {
            action = NetworkHelper.rx_2.delete(url, body);
        }

        action.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    UIHelper.hideProgress();
                    if (!result.isSuccess()) {
                        SnackBarMessage.showGenericError();
                        return;
                    }

                    new DeletePendingMemberAction(groupId, memberItem).start();

                }, error -> UIHelper.hideProgress());
    }

    /**
     * Approves (PUT) or rejects (DELETE) a pending post by its postId. Success removes it locally,
     * then runs callBack. A 404 also removes it but skips callBack, and warns that the post was
     * deleted only when approving. Any other failure shows a generic error.
     */
    public static void executePendingPostAction(Context context, final boolean isApprove, final String groupId, final SocialItem item, final Action0 callBack) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        UIHelper.showWorkingProgress(context);

        String url = WebApiUrl.getPendingPostActionUrl(item.postId);
        rx.Observable<HttpResult<String>> action;
        if (isApprove) {
            action = NetworkHelper.rx_2.put(url);
        } else {
            action = NetworkHelper.rx_2.delete(url);
        }

        action.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    UIHelper.hideProgress();
                    if (result.isSuccess()) {

                        new DeletePendingPostAction(groupId, item).start();
                        if (callBack != null) {
                            callBack.call();
                        }

                    } else if (result.isNotFound()) {
                        new DeletePendingPostAction(groupId, item).start();
                        if (isApprove) {
                            SnackBarMessage.showWarning("Oops... This post has been deleted!");
                        }

                    } else {
                        SnackBarMessage.showGenericError();
                    }

                }, error -> UIHelper.hideProgress());
    }

    /**
     * Shows a confirmation dialog; confirming calls leaveChannel. On success only callBack runs.
     * On any server error text passed to errorAction, a second single-button dialog appears with
     * the fixed last-admin text, not the server's message.
     */
    public static void executeLeaveChannel(Context context, final String userId, final Group group, boolean isAdmin,
                                           boolean isLastAdmin, int memberSize, final Action0 callBack) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        ExecutingDialog leaveGroupDialog = new ExecutingDialog(context);
        leaveGroupDialog.setTitle(context.getString(R.string.Leave_Channel));

        // Callers pass the member count here: with fewer than two members the last-member text is used,
        // otherwise the plain leave confirmation.
        String description = context.getResources().getString(memberSize < 2 ?
                R.string.leave_channel_last_member : R.string.leave_channel_admin);

        // The group name is formatted into the chosen text before LocalizeHelper.format processes
        // it.
        leaveGroupDialog.setDescription(LocalizeHelper.INSTANCE.format(LocalizeHelper.INSTANCE.strFormat(description, group.name), null));
        leaveGroupDialog.setExecute(context.getString(R.string.leave));

        leaveGroupDialog.setExecuteAction(() -> GroupHelper.leaveChannel(context, group, userId,
                () -> {
                    if (callBack != null) {
                        callBack.call();
                    }
                },
                error -> {
                    ExecutingDialog cancelLeaveGroupDialog = new ExecutingDialog(context);
                    cancelLeaveGroupDialog.setTitle(context.getString(R.string.Leave_Channel));
                    // With the cancel button hidden, OK is the only choice, so the dialog works as
                    // a notice.
                    cancelLeaveGroupDialog.showCancel(false);
                    cancelLeaveGroupDialog.setExecute(context.getString(R.string.ok));
                    String lastAdminDescription = context.getResources().getString(R.string.leave_channel_last_admin);
                    cancelLeaveGroupDialog.setDescription(LocalizeHelper.INSTANCE.format(LocalizeHelper.INSTANCE.strFormat(lastAdminDescription, group.name), null));
                    cancelLeaveGroupDialog.show();
                }));

        leaveGroupDialog.show();
    }

    /**
     * Linear scan by memberId; a null list returns false.
     */
    public static boolean containInGroup(List<GroupMember> memberList, String userId) {
        if (memberList == null) {
            return false;
        }

        for (GroupMember member : memberList) {
            if (StringHelper.equals(member.memberId, userId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps list order and duplicate ids; a null list returns an empty list.
     */
    public static List<String> getMemberIds(List<GroupMember> memberList) {
        List<String> ids = new ArrayList<>();
        if (memberList == null) {
            return ids;
        }
        for (GroupMember member : memberList) {
            ids.add(member.memberId);
        }

        return ids;
    }

    /**
     * Tints the view's existing background by multiplying it with the color at half the color's
     * alpha. Example: 0xFF336699 has alpha 255, 0.5 × 255 = 127.5 rounds to 128, so the filter
     * color is 0x80336699. A null view or a view with no background is left unchanged.
     */
    public static void setAlphaBackground(View viewEvent, int color) {
        //50% opacity
        final float opacity = 0.5f;
        if (viewEvent == null) {
            return;
        }

        Drawable drawable = viewEvent.getBackground();
        if (drawable != null) {
            int alpha = Math.round(opacity * Color.alpha(color));
            drawable.setColorFilter(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Keyed by memberId; when an id repeats, the later member in list order replaces the earlier
     * one. A null group or member list gives an empty map.
     */
    public static HashMap<String, GroupMember> toMemberMap(Group group) {
        HashMap<String, GroupMember> groupMembers = new HashMap<>();
        if (group == null || group.memberList == null) {
            return groupMembers;
        }
        for (GroupMember member : group.memberList) {
            groupMembers.put(member.memberId, member);
        }
        return groupMembers;
    }

    /**
     * Copies ChannelItem fields one by one into a new Group; a null id is replaced by the company
     * feed id "1". memberList is not set here.
     */
    public static Group createGroup(ChannelItem channelItem) {
        if (channelItem == null) {
            return null;
        }

        Group group = new Group();
        group.id = channelItem.getId();
        if (group.id == null) {
            group.id = GroupHelper.getCompanyId();
        }
        group.name = channelItem.getName();
        group.isOwner = channelItem.isOwner();
        group.header = channelItem.getHeader();
        group.isMember = channelItem.isMember();
        group.colorId = channelItem.getColorId();
        group.isDeleted = channelItem.isDeleted();
        group.settings = channelItem.getSettings();
        group.isFavorite = channelItem.isFavorite();
        group.updatedOn = channelItem.getUpdatedOn();
        group.isFollowing = channelItem.isFollowing();
        group.privacyType = channelItem.getPrivacyType();
        group.description = channelItem.getDescription();
        group.lastPostedOn = channelItem.getLastPostedOn();
        group.localMemberType = channelItem.getMemberType();
        group.lastVisitedOn = channelItem.getLastVisitedOn();
        group.numberOfMembers = channelItem.getNumberOfMembers();
        group.localPostRestriction = channelItem.getLocalPostRestriction();
        group.hasPendingRequestToJoin = channelItem.getHasPendingRequestToJoin();
        return group;
    }

    /**
     * Converts each element in iteration order; a null collection gives an empty list. Elements
     * must be non-null, because toGroup dereferences them.
     */
    public static List<GroupUIModel> toGroups(Collection<ChannelUIModel> groups) {
        List<GroupUIModel> result = new ArrayList<>();
        if (groups == null) {
            return result;
        }

        for (ChannelUIModel item : groups) {
            result.add(GroupHelper.toGroup(item));
        }
        return result;
    }

    /**
     * Builds the Group through createGroup and copies the color item only when one is present, so
     * otherwise groupColor keeps its default. isChannelAdmin and isModerator are derived from the
     * channel's memberType.
     */
    public static GroupUIModel toGroup(ChannelUIModel channelUIModel) {
        ChannelItem channelItem = channelUIModel.getChannel();
        ChannelColorItem colorItem = channelUIModel.getColor();

        Group group = GroupHelper.createGroup(channelUIModel.getChannel());

        GroupUIModel groupModel = new GroupUIModel(group);
        // channelUIModel and its channel must be non-null: createGroup's null check returns null
        // but does not guard this getMemberType call.
        MemberType memberType = channelItem.getMemberType();

        if (colorItem != null) {
            groupModel.groupColor = new GroupColor();
            groupModel.groupColor.id = colorItem.getId();
            groupModel.groupColor.color = colorItem.getColor();
        }

        groupModel.memberType = memberType;
        groupModel.isChannelAdmin = (memberType == MemberType.Admin);
        groupModel.isModerator = (memberType == MemberType.Moderator);
        return groupModel;
    }
}
