/*
 * Renders one row of the in-app notification list. onInitialize looks up the row's views once and
 * wires the swipe, tap and mark-read listeners; onBindData then fills those views from a
 * NotificationUIModel each time the row is reused. Binding takes one of three text paths: a
 * due-soon task reminder, a task notification built by _getTaskNotificationText with its approval
 * or portal helper, or a social notification built by _getNotificationText from a localized
 * template and a display name. The bound Notification is kept in _notification, which the click
 * listeners and the task helpers read, so onBindData must run before any of them. Read state sets
 * the background colour and whether the row can be swiped, and toggle lets the owner drive the
 * swipe action from outside.
 */
package drataren.workmates.InAppNotification.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.InAppNotification.action.MarkReadNotificationAction;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.EntityHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.view.SwipeLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.Notification;
import drataren.workmates.social.models.NotificationUIModel;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.GroupMemberType;
import drataren.workmates.social.models.constants.NotificationType;
import drataren.workmates.social.models.constants.PostApprovalType;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.constants.ApprovalProcessStatus;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Generic over NotificationUIModel, which carries the Notification together with the People
 * objects the text paths read: the plain people, the post and comment owners, the three task
 * people, relatedTo and the kudos recipients in relatedEmployees.
 */
public class InAppNotificationViewHolder extends RecyclerViewHolder<NotificationUIModel> {
    /**
     * Small badge beside the main image. It shows the leave-status icon for a person, is cleared
     * with resource 0 for bots and placeholders, and is hidden for task and due-soon rows.
     */
    private ImageView _imgSub;
    private ImageView _imgMain;
    private SwipeLayout _swipeLayout;
    private View _containerView;
    private TextView _txtName;
    private TextView _txtTime;
    private TextView _txtMarkRead;
    /**
     * Set to GONE on every bind, and nothing in this holder makes it visible again.
     */
    private View _taskIconView;
    /**
     * The notification from the most recent bind. The listeners installed in onInitialize and all
     * the task helpers read it, so it stays null until onBindData first runs.
     */
    private Notification _notification;

    /**
     * Called with this holder and the flag that the SwipeLayout's swipe action reports. It may be
     * null, in which case swipes are simply not forwarded.
     */
    private Action2<InAppNotificationViewHolder, Boolean> _onSwipeAction;
    /**
     * Called with the bound Notification when the row is tapped. It may be null, and the listener
     * checks for that before calling it.
     */
    Action1<Notification> _onItemClick;
    /**
     * Id of the signed-in user, read once at construction. The mention, new-hire, promotion and
     * kudos branches compare related employee ids against it to choose between "you" wording and
     * third-person wording.
     */
    private String _loginUserId;
    /**
     * Only stores the two callbacks and caches the user id. All child-view lookups and listener
     * wiring happen in onInitialize.
     */
    public InAppNotificationViewHolder(View view, Action1<Notification> onItemClick, Action2<InAppNotificationViewHolder, Boolean> onSwipeAction) {
        super(view);
        this._onItemClick = onItemClick;
        this._onSwipeAction = onSwipeAction;
        this._loginUserId = AuthenticationStore.getUserId();
    }

    @Override
    protected void onInitialize() {
        _imgSub = itemView.findViewById(R.id.imgSub);
        _imgMain = itemView.findViewById(R.id.imgMain);
        _swipeLayout = itemView.findViewById(R.id.swipeLayout);
        _containerView = itemView.findViewById(R.id.containerView);
        _txtName = itemView.findViewById(R.id.txtName);
        _txtTime = itemView.findViewById(R.id.txtTime);
        _txtMarkRead = itemView.findViewById(R.id.txtMarkRead);
        _taskIconView = itemView.findViewById(R.id.taskIconView);

        // Forwards the layout's swipe toggle to the owner together with this holder, so the owner
        // knows which row changed.
        _swipeLayout.setSwipeAction(toggle -> {
            if(_onSwipeAction != null) _onSwipeAction.call(this, toggle);
        });

        // A row tap logs an analytics event, hands the notification to the click callback, and
        // then starts a mark-read action for its id. The callback runs before the mark-read action
        // is started.
        _swipeLayout.setOnClickListener(view -> {
            new AnalyticAction(AnalyticType.Notifications, LocalizeUtil.localize.clickOnNotificationItem()).start();

            if(_onItemClick != null) _onItemClick.call(_notification);
            new MarkReadNotificationAction(_notification.getId()).start();
        });

        // The mark-read button only starts the mark-read action for the bound id. Unlike a row
        // tap, it neither logs analytics nor calls the click callback.
        _txtMarkRead.setOnClickListener(v -> new MarkReadNotificationAction(_notification.getId()).start());
    }

    @Override
    public void onBindData(NotificationUIModel item) {
        final Notification notification = item.notification;
        this._notification = notification;
        // Sets the swipe action back to false so that no state carries over from the item
        // previously bound to this holder.
        this._swipeLayout.toggleAction(false);
        this._imgSub.setVisibility(View.VISIBLE);
        this._imgMain.setVisibility(View.VISIBLE);
        this._taskIconView.setVisibility(View.GONE);
        SpannableStringBuilder contentStringBuilder;

        // A due-soon reminder needs no sender. The count is substituted into the template, so a
        // numberOfDueSoonTasks of 3 fills the template's number slot with 3, and the main image is
        // a fixed icon with the badge hidden.
        if(item.notification.type == NotificationType.TaskDueSoonReminder){
            contentStringBuilder = new SpannableStringBuilder();

            var text = ShareHelper.INSTANCE.getString(itemView, R.string.you_have_number_tasks_due_soon);
            text = LocalizeHelper.INSTANCE.strFormat(text,item.notification.numberOfDueSoonTasks);
            // format writes the finished string into contentStringBuilder, which the excerpt step
            // further down may then extend.
            LocalizeHelper.INSTANCE.format(text, contentStringBuilder, null);

            _imgMain.setImageResource(R.drawable.ic_due_soon);
            _imgSub.setVisibility(View.GONE);
        } else {
            // Any notification that carries taskDetails takes the task path, whatever its type.
            // The icon comes from applicationIcon and the text from the three task people in the
            // model.
            if (item.notification.taskDetails != null){
                _imgSub.setVisibility(View.GONE);
                _imgMain.setImageResource(_getTaskNotificationIcon(notification.applicationIcon));
                contentStringBuilder = _getTaskNotificationText(item.taskRelatedTo, item.submittedBy, item.actionTaker);
            } else {
                // Starts as the model's people and is replaced by the post owner or the comment
                // owner for the four types below. All other types keep item.people.
                People profile = item.people;
                // A switch on a null enum throws NullPointerException, so a null type skips the
                // switch and keeps item.people as the profile.
                if (notification.type != null) {
                    switch (notification.type) {
                        case PostApprovalDenied:
                        case PostCreated:
                            profile = item.postOwner;
                            break;
                        case CommentApprovalDenied:
                        case CommentApproval:
                            profile = item.commentOwner;
                            break;
                    }
                }

                if (_isAutoGenerated()) {
                    contentStringBuilder = _getNotificationText(notification, item, EmployeeHelper.INSTANCE.getSystemName());
                    _imgSub.setImageResource(0);
                    _imgMain.setImageResource(R.drawable.bot_place_holder);
                } else if (profile != null) {
                    UIHelper.setPeopleImageView(_imgMain, PeopleHelper.getPeopleImageResourceUrl(profile));
                    _imgSub.setImageResource(SocialItemUIHelper.getLeaveDisplayConfig(profile.leaveStatus).iconId);
                    contentStringBuilder = _getNotificationText(notification,item,PeopleHelper.getFullName(itemView.getContext(), profile));
                } else {
                    // With no person, the text is the raw enum name of the type, or empty when the
                    // type is null, shown over a profile placeholder with no badge.
                    contentStringBuilder = notification.type==null?new SpannableStringBuilder("") :new SpannableStringBuilder(notification.type.name());
                    _imgMain.setImageResource(R.drawable.profile_place_holder);
                    _imgSub.setImageResource(0);
                }
            }
        }
        // A post excerpt is appended after the sentence. A trailing period is replaced by ": ", so
        // "X created a post." with the excerpt "Hello" becomes "X created a post: Hello". Text
        // with no final period gets the excerpt appended directly after it.
        if(!StringHelper.isEmpty(notification.displayPostContent)) {
            int len = contentStringBuilder.length();
            // The len > 0 check keeps charAt from reading index -1 when no text was produced. That
            // happens, for example, with an unhandled type or a null type.
            if(len>0 && contentStringBuilder.charAt(len-1)=='.') {
                contentStringBuilder = contentStringBuilder.replace(len-1,len, ": ");
            }
            contentStringBuilder.append(notification.displayPostContent);
        }

        _txtName.setText(contentStringBuilder);
        // Swiping is enabled only while the notification is unread, and it is switched off again
        // when the row is bound to a read item.
        this._swipeLayout.toggleSwipe(!notification.isRead);

        // The tag holds createdOn as epoch milliseconds, or null when the date is missing. The
        // elapsed text below is derived from the same value.
        _txtTime.setTag(notification.createdOn != null ? notification.createdOn.getTime() : null);
        // Read and unread rows differ only in background colour here. Unread state also controls
        // swipe, set just above.
        _containerView.setBackgroundResource(notification.isRead ? R.color.bg_notification_color : R.color.bg_unread_notification_color);

        // Elapsed time is worked out from createdOn when the row is bound, so it is not updated by
        // anything in this holder afterward. A missing date leaves the text empty.
        _txtTime.setText(notification.createdOn != null
                ? DateTimeHelper.getElapsedTime(this.itemView.getResources(), notification.createdOn.getTime())
                : "");

    }

    /**
     * Returns false before the first bind, so a null _notification never throws here.
     */
    private boolean _isAutoGenerated() {
        return _notification != null && _notification.isAutoGeneratedPost;
    }

    /**
     * Chooses a localized template by notification type and fills it with userName and fields from
     * the notification or model, then formats the result into a new builder. For post-related
     * types the choice also depends on postContentType and on whether the signed-in user is among
     * the related employees. A null type returns an empty builder without calling format, and any
     * type not listed yields an empty message.
     */
    private SpannableStringBuilder _getNotificationText(Notification notification, NotificationUIModel item, String userName) {
        SpannableStringBuilder contentStringBuilder =  new SpannableStringBuilder();
        String msg;
        if(notification.type != null)
        {
            switch(notification.type){
                // Like, comment and reaction texts are built by FeedHelper from the sender name
                // and the server's notificationMessage, not from a template in this class.
                case Like:
                    msg = FeedHelper.INSTANCE.getLikeCommentText(itemView.getContext(), userName, notification.notificationMessage);
                    break;
                case Comment:
                    msg = FeedHelper.INSTANCE.getCommentText(itemView.getContext(),  userName, notification.notificationMessage);
                    break;
                case Reaction:
                    msg = FeedHelper.INSTANCE.getInAppReactionText(itemView.getContext(),   userName, notification.notificationMessage);
                    break;
                // The mention checks run in order. A comment id wins first, then a promotion or
                // kudos post that names the signed-in user, then the post's content type, and
                // finally a generic post-mention text when the content type is null.
                case Mention:
                    if (!StringHelper.isEmpty(notification.commentId)) {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_mentioned_you_in_a_comment);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    } else if (notification.postContentType == ContentType.PromotionPost
                            && StringHelper.equals(notification.relatedEmployeeId, _loginUserId))
                    {
                        // A promotion-post mention is treated as being about the user only when
                        // relatedEmployeeId equals the signed-in id. Otherwise it falls through to
                        // the content-type switch, where PromotionPost names the promoted person
                        // instead.
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_mentioned_you_in_a_promotion);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    }  else if (notification.postContentType == ContentType.KudosPost
                            && !CollectionHelper.isEmpty(notification.relatedEmployeeIds)
                            && notification.relatedEmployeeIds.contains(_loginUserId))
                    {
                        // A kudos mention addresses the user directly when their id is in
                        // relatedEmployeeIds; the emptiness check runs before contains. Otherwise
                        // the content-type switch below lists the kudos recipients by name.
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_mentioned_you_in_a_kudos);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    } else if(notification.postContentType != null)
                    {
                        switch (notification.postContentType){
                            case TextPost:
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_a_post_and_mentioned_you);
                                msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                                break;
                            case PollPost:
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_a_poll_and_mentioned_you);
                                msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                                break;
                            case PagePost:
                                // terminologyPage is given two builders. One fills the holder
                                // template with the sender name and the value it receives; the
                                // other fills the plain template with the sender name only. Which
                                // builder runs is decided inside terminologyPage.
                                msg = ShareHelper.INSTANCE.terminologyPage(itemView.getContext(), R.string.name_shared_a_page_and_mentioned_you, true, s -> {
                                    var template = ShareHelper.INSTANCE.getString(itemView, R.string.name_shared_a_page_and_mentioned_you_holder);
                                    return LocalizeHelper.INSTANCE.strFormat(template,userName, s);
                                }, ()->{
                                    var template = ShareHelper.INSTANCE.getString(itemView, R.string.name_shared_a_page_and_mentioned_you);
                                    return LocalizeHelper.INSTANCE.strFormat(template,userName);
                                });
                                break;
                            case KudosPost:
                                // The recipient count chooses the wording. One recipient is named,
                                // two are both named, and three or more name the first plus a
                                // count of the rest, so 4 recipients give the first name and 3. No
                                // recipients give an empty message.
                                int len = item.relatedEmployees!= null ? item.relatedEmployees.size() : 0;
                                People people;
                                String peopleName;
                                if (len > 0) {
                                    switch (len) {
                                        case 1:
                                            people = item.relatedEmployees.get(0);
                                            peopleName = PeopleHelper.getFullName(itemView.getContext(),people);
                                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name_and_mention_you);
                                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName, peopleName);
                                            break;
                                        case 2:
                                            people = item.relatedEmployees.get(0);
                                            peopleName = PeopleHelper.getFullName(itemView.getContext(),people);
                                            String recipient2 = PeopleHelper.getFullName(itemView.getContext(), item.relatedEmployees.get(1));

                                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name_and_name_and_mention_you);
                                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName, peopleName, recipient2);
                                            break;
                                        default:
                                            people = item.relatedEmployees.get(0);
                                            peopleName = PeopleHelper.getFullName(itemView.getContext(),people);
                                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name_and_number_others_and_mention_you);
                                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName, peopleName, len - 1);
                                            break;
                                    }
                                } else {
                                    msg = "";
                                }
                                break;
                            case PromotionPost:
                                String relatedUserName = PeopleHelper.getFullName(itemView.getContext(), item.relatedTo);
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_announced_name_promotion_and_mentioned_you);
                                msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName, relatedUserName);
                                break;
                            case AdvocacyPost:
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_an_Advocacy_Post_and_mentioned_you);
                                msg = LocalizeHelper.INSTANCE.strFormat(msg, userName);
                                break;
                            case MandatoryReadPost:
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_a_Mandatory_Read_and_mentioned_you);
                                msg = LocalizeHelper.INSTANCE.strFormat(msg, userName);
                                break;
                            default:
                                msg = "";
                        }

                    }
                    else{
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_mentioned_you_in_a_post);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    }
                    break;
                // More than one point selects the plural template, and 1 or fewer selects the
                // singular one. Both receive the count, so 5 points fills the plural template with
                // 5.
                case Points:
                    if(notification.points > 1)
                    {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gifted_points_to_you);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName, notification.points);

                    }else{
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gifted_point_to_you);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName, notification.points);
                    }
                    break;
                case PostCreated:
                    // A missing content type is treated as a text post, so the switch below never
                    // receives null.
                    ContentType contentType = notification.postContentType == null ? ContentType.TextPost : notification.postContentType;
                    switch (contentType) {
                        case AnnounceHirePost:

                            // The new-hire wording depends on whether the signed-in user is the
                            // related employee. Both templates receive only the sender name.
                            if (StringHelper.equals(notification.relatedEmployeeId, _loginUserId)) {
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_introduced_to_everyone_in_a_new_hire_post);
                            } else {
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_empty_announced_a_new_hire);
                            }
                            msg = LocalizeHelper.INSTANCE.strFormat(msg, userName);

                            break;
                        case PromotionPost:

                            // When the signed-in user is the person promoted, the template leaves
                            // out any related name. Otherwise relatedTo's full name is used, or an
                            // empty string when relatedTo is null.
                            if (StringHelper.equals(notification.relatedEmployeeId, _loginUserId)) {
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_announced_your_promotion);
                                msg = LocalizeHelper.INSTANCE.strFormat(msg, userName);
                            } else {
                                String relatedUserName = "";
                                if (item.relatedTo != null) {
                                    relatedUserName = PeopleHelper.getFullName(itemView.getContext(), item.relatedTo);
                                }
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_announced_related_s_promotion);
                                msg = LocalizeHelper.INSTANCE.strFormat(msg, userName, relatedUserName);

                            }
                            break;
                        case KudosPost:
                            // A recipient gets the "received kudos from" text. Anyone else sees
                            // the recipient list described with the same one/two/many rule as the
                            // mention branch, but without the mention wording.
                            if (!CollectionHelper.isEmpty(notification.relatedEmployeeIds)
                                    && notification.relatedEmployeeIds.contains(_loginUserId)) {
                                msg = ShareHelper.INSTANCE.getString(itemView, R.string.you_have_received_a_kudos_from_name);
                                msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                            } else {
                                int len = item.relatedEmployees!= null ? item.relatedEmployees.size() : 0;
                                People people;
                                String peopleName;
                                if (len > 0) {
                                    switch (len) {
                                        case 1:
                                            people = item.relatedEmployees.get(0);
                                            peopleName = PeopleHelper.getFullName(itemView.getContext(), people);
                                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name);
                                            msg = LocalizeHelper.INSTANCE.strFormat(msg, userName, peopleName);
                                            break;
                                        case 2:
                                            people = item.relatedEmployees.get(0);
                                            peopleName = PeopleHelper.getFullName(itemView.getContext(),people);
                                            String recipient2 = PeopleHelper.getFullName(itemView.getContext(), item.relatedEmployees.get(1));

                                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name_and_name);
                                            msg = LocalizeHelper.INSTANCE.strFormat(msg, userName, peopleName, recipient2);
                                            break;
                                        default:
                                            people = item.relatedEmployees.get(0);
                                            peopleName = PeopleHelper.getFullName(itemView.getContext(),people);
                                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name_and_number_others);
                                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName, peopleName, len - 1);
                                            break;
                                    }
                                } else {
                                    msg = "";
                                }
                            }
                            break;
                        case TextPost:
                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_a_post);
                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                            break;
                        case PollPost:
                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_a_poll);
                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                            break;
                        case AdvocacyPost:
                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_an_Advocacy_Post);
                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                            break;
                        case PagePost:
                            msg = ShareHelper.INSTANCE.terminologyPage(itemView.getContext(), R.string.name_shared_a_page, true, s -> {
                                var template = ShareHelper.INSTANCE.getString(itemView, R.string.name_shared_a_page_holder);
                                return LocalizeHelper.INSTANCE.strFormat(template,userName, s);
                            }, ()->{
                                var template = ShareHelper.INSTANCE.getString(itemView, R.string.name_shared_a_page);
                                return LocalizeHelper.INSTANCE.strFormat(template,userName);
                            });
                            break;
                        case MandatoryReadPost:
                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_an_Mandatory_Read);
                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                            break;
                            // Content types without their own case fall back to the plain "created
                            // a post" text.
                            default:
                            msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_a_post);
                            msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                            break;
                    }
                    break;
                // The denial texts name only the group. onBindData still picked the comment or
                // post owner as the profile for these types, but that name is not used in the
                // sentence.
                case CommentApprovalDenied:
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.Your_comment_in_group_was_deleted);
                    msg = LocalizeHelper.INSTANCE.strFormat(msg, notification.groupName);
                    break;
                case PostApprovalDenied:
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.Your_post_request_in_group_was_deleted);
                    msg = LocalizeHelper.INSTANCE.strFormat(msg, notification.groupName);
                    break;
                // Company announcements use the advocacy or mandatory-read wording when the post
                // is of that kind, and the general announcement wording otherwise.
                case CompanyAnnouncement:
                    if(item.notification.postContentType == ContentType.AdvocacyPost){
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_an_Advocacy_Post);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    }else if(item.notification.postContentType == ContentType.MandatoryReadPost){
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_an_Mandatory_Read);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    }
                    else {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_posted_a_new_Company_Announcement);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    }
                    break;
                // Both leave types share one pair of templates. The status string comes from
                // leaveStatus or timeOffLeaveStatus depending on the type, and a non-empty postId
                // selects the "posted and updated" variant.
                case TimeOffLeaveStatusChanged:
                case LeaveStatusChanged:
                    String leaveStatus = "";
                    if(notification.type == NotificationType.LeaveStatusChanged){
                        leaveStatus = notification.leaveStatus;
                    }else{
                        leaveStatus = notification.timeOffLeaveStatus;
                    }

                    if (StringHelper.isEmpty(notification.postId)) {

                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.your_status_has_been_updated_to_status);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg, leaveStatus);
                    } else {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.your_status_has_been_posted_and_updated_to_status);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg, leaveStatus);
                    }
                    break;
                // Removal from and addition to a channel both fill the sender name and then the
                // group name.
                case LeaveGroup:
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_removed_you_from_the_channel_name);
                    msg = LocalizeHelper.INSTANCE.strFormat(msg, userName, notification.groupName);
                    break;
                case JoinGroup:
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_added_you_to_the_channel_name);
                    msg = LocalizeHelper.INSTANCE.strFormat(msg, userName, notification.groupName);
                    break;
                case Kudos:
                case MultipleKudos:
                    // The recipient list is described only when relatedEmployeeIds is non-empty
                    // and does not contain the user. An empty id list, or one that contains the
                    // user, gives the "received kudos" text instead. For example, ids for two
                    // colleagues plus two resolved People give the name-and-name template.
                    if(!CollectionHelper.isEmpty(notification.relatedEmployeeIds) && !notification.relatedEmployeeIds.contains(_loginUserId))
                    {
                        int recipientCount = item.relatedEmployees!= null ? item.relatedEmployees.size() : 0;
                        People people;
                        String peopleName;
                        if(recipientCount > 0){
                            switch (recipientCount)
                            {
                                case 1:
                                    people = item.relatedEmployees.get(0);
                                    peopleName = PeopleHelper.getFullName(itemView.getContext(),people);
                                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name);
                                    msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName,peopleName);
                                    break;
                                case 2:
                                    people = item.relatedEmployees.get(0);
                                    peopleName = PeopleHelper.getFullName(itemView.getContext(),people);
                                    String recipient2 = PeopleHelper.getFullName(itemView.getContext(), item.relatedEmployees.get(1));

                                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name_and_name);
                                    msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName,peopleName, recipient2);
                                    break;
                                default:
                                    people = item.relatedEmployees.get(0);
                                    peopleName = PeopleHelper.getFullName(itemView.getContext(),people);
                                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_gave_kudos_to_name_and_number_others);
                                    msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName,peopleName, recipientCount-1);
                                    break;
                            }
                        }else {
                            msg = "";
                        }
                    }
                    else
                    {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.you_have_received_a_kudos_from_name);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    }
                    break;
                // This mirrors CompanyAnnouncement, with each template swapped for its "and
                // mentioned you" variant.
                case CompanyAnnouncementWithMention:
                    if(item.notification.postContentType == ContentType.AdvocacyPost){
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_an_Advocacy_Post_and_mentioned_you);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    } else if(item.notification.postContentType == ContentType.MandatoryReadPost){
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_a_Mandatory_Read_and_mentioned_you);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    }
                    else {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_created_a_Company_Announcement_and_mentioned_you);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    }
                    break;
                // Join requests name the requester and the group. The approved and denied replies
                // below name only the group.
                case RequestToJoinGroup:
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_requested_to_join_group);
                    msg = LocalizeHelper.INSTANCE.strFormat(msg, userName, notification.groupName);
                    break;
                case RequestToJoinGroupApproved:
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.your_request_to_join_group_was_approved);
                    msg = LocalizeHelper.INSTANCE.strFormat(msg, notification.groupName);
                    break;
                case RequestToJoinGroupDenied:
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.your_request_to_join_group_was_not_approved_tap_here_to_discover_other_channels);
                    msg = LocalizeHelper.INSTANCE.strFormat(msg, notification.groupName);
                    break;

                // Post-approval wording follows postApprovalStatus. Pending names the sender and
                // the group, Approved and UnApproved name only the group, and any other value,
                // including null, gives an empty message.
                case PostApproval:
                    if (notification.postApprovalStatus == PostApprovalType.Pending) {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_post_in_group_needs_approval);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg, userName, notification.groupName);
                    } else if (notification.postApprovalStatus == PostApprovalType.Approved) {

                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.your_post_was_approved_and_published_to_group);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  notification.groupName);
                    } else if (notification.postApprovalStatus == PostApprovalType.UnApproved) {

                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.your_post_request_in_group_was_deleted);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  notification.groupName);
                    } else {
                        msg = "";
                    }
                    break;
                // Comment approval follows the same three-way rule as post approval, using
                // commentApprovalStatus instead.
                case CommentApproval:
                    if (notification.commentApprovalStatus == PostApprovalType.Pending) {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_comment_in_group_needs_approval);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg, userName, notification.groupName);
                    } else if (notification.commentApprovalStatus == PostApprovalType.Approved) {

                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.Your_comment_in_group_was_approved);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  notification.groupName);
                    } else if (notification.commentApprovalStatus == PostApprovalType.UnApproved) {
                        msg = ShareHelper.INSTANCE.getString(itemView, R.string.Your_comment_in_group_was_deleted);
                        msg = LocalizeHelper.INSTANCE.strFormat(msg,  notification.groupName);
                    } else {
                        msg = "";
                    }
                    break;

                // The role word is a fixed English literal chosen from groupMemberType, and an
                // unknown or null member type leaves it empty. For a Moderator the template is
                // filled with the sender, "Moderator" and the group name.
                case TeamMemberPromoted:
                    String type = "";
                    if(item.notification.groupMemberType == GroupMemberType.Admin){
                        type = "Admin";
                    }else if(item.notification.groupMemberType == GroupMemberType.Moderator){
                        type = "Moderator";
                    }else if(item.notification.groupMemberType == GroupMemberType.Member){
                        type = "Member";
                    }

                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_promoted_you_to_role_of_the_channel_group);

                    msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName, type, notification.groupName);
                    break;

                case PollPostUpdated:
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.name_updated_the_poll_you_voted_on);

                    msg = LocalizeHelper.INSTANCE.strFormat(msg,  userName);
                    break;
                case ExtraChannelVisibilityEnabled:
                    // This template takes no values and is used as is, although it still passes
                    // through format at the end.
                    msg = ShareHelper.INSTANCE.getString(itemView, R.string.Your_Secret_and_Closed_Channels_are_now_visible_to_HR_Admins);

                    break;
                // Bundled post notifications take their text from FeedHelper using only
                // notificationMessage; userName is not used.
                case NewHirePostBundled:
                case SpotlightPostBundled:
                case BirthdayPostBundled:
                case AnniversaryPostBundled:
                    msg = FeedHelper.INSTANCE.getBundleNotificationText(itemView.getContext(), notification.notificationMessage);
                    break;
                default:
                    msg = "";
                    break;

            }
        }
        else {
            // A null type returns here, before format, leaving the builder empty.
            return contentStringBuilder;
        }

            // Every listed type reaches this single format call, which writes msg into the builder
            // that is returned.
            LocalizeHelper.INSTANCE.format(msg, contentStringBuilder,null);
            return contentStringBuilder;
    }

    /**
     * Resolves display names for the three task people, using the System_Admin string for any that
     * is null. It then hands off to the approval builder or the portal builder, depending on the
     * task type parsed from taskDetails.taskType. It relies on _notification having been set,
     * because onBindData calls it only when taskDetails is non-null.
     */
    private SpannableStringBuilder _getTaskNotificationText(People taskRelatedTo, People submittedBy, People actionTaker) {
        Context context = itemView.getContext();

        SpannableStringBuilder contentStringBuilder = new SpannableStringBuilder();

        String taskRelatedToText = taskRelatedTo == null ? context.getString(R.string.System_Admin) : PeopleHelper.getFullName(context, taskRelatedTo);
        String submittedByText = submittedBy == null ? context.getString(R.string.System_Admin) : PeopleHelper.getFullName(context, submittedBy);
        String actionTakenByText = actionTaker == null ? context.getString(R.string.System_Admin) : PeopleHelper.getFullName(context, actionTaker);
        TaskType taskType = TaskHelper.getTaskType(_notification.taskDetails.taskType);

        // Any task type other than APPROVAL, including one that parses to something unexpected,
        // gets the portal wording.
        if (taskType == TaskType.APPROVAL){
            _appendApprovalString(submittedBy, taskRelatedTo, actionTakenByText, submittedByText, taskRelatedToText, contentStringBuilder);
        }

        else {
            _appendPortalString(actionTakenByText, contentStringBuilder);
        }

        return contentStringBuilder;
    }

    /**
     * Builds the approval sentence from the approval process status and from how the signed-in
     * user relates to the submitter and to the person the request is for. Only TaskStatusChanged
     * and NewTask write text. Any other type, or a status with no branch, leaves newApprovalMsg as
     * the empty string passed to format.
     */
    private void _appendApprovalString(People submittedBy, People taskRelatedTo, String actionTakenByText, String submittedByText, String taskRelatedToText, SpannableStringBuilder contentStringBuilder){
        // True when the submitter and the person the request is for are the same entity. It
        // selects the shorter templates that need no separate "for related" name.
        boolean isSubmittedForSelf = EntityHelper.isSame(submittedBy, taskRelatedTo);
        ApprovalProcessStatus status = _notification.taskDetails.approvalProcessStatus;
        // The approval name is wrapped in single quotes before substitution, so a name Travel
        // becomes 'Travel'.
        String approvalName = LocalizeHelper.INSTANCE.strFormat("'%s'", _notification.taskDetails.approvalName);

        String newApprovalMsg = "";

        if (_notification.type == NotificationType.TaskStatusChanged){

            // The signed-in user as a People object, compared with the submitter and the related
            // person through EntityHelper.isSame.
            People loginUser = AuthenticationStore.getUser();

            // A partial approval always names the approval, the person it is for and who acted,
            // whoever is signed in.
            if (status == ApprovalProcessStatus.PARTIAL) {

                newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.approval_for_related_was_approved_by_taker);
                newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText, actionTakenByText);

            } else if (status == ApprovalProcessStatus.APPROVED) {

                // For a full approval the submitter's view is checked first, then the related
                // person's, and finally a third-party wording that names who approved.
                if (EntityHelper.isSame( loginUser, submittedBy) ) {

                    if (isSubmittedForSelf) {
                        newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.your_approval_request_was_approved);
                        newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg,approvalName);
                    } else {
                        newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.your_approval_request_for_related_was_approved);
                        newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg,approvalName, taskRelatedToText);
                    }

                } else if (EntityHelper.isSame(taskRelatedTo, loginUser)) {

                    newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.a_approval_request_for_you_was_approved);
                    newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName);

                } else {

                    newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.approval_for_related_was_approved_by_taker);
                    newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText, actionTakenByText);

                }

            } else if (status == ApprovalProcessStatus.DENIED || status == ApprovalProcessStatus.CANCELLED) {

                // Denied and cancelled share one decision tree. isDenied only chooses between the
                // paired templates at each leaf.
                boolean isDenied = status == ApprovalProcessStatus.DENIED;
                boolean isLoginUserTaskRelated = EntityHelper.isSame(loginUser, taskRelatedTo);
                boolean isLoginUserSubmitter = EntityHelper.isSame( loginUser, submittedBy);


                // A viewer who is neither submitter nor related person sees a third-person
                // message. It also names the submitter when that differs from the related person.
                if (!isLoginUserTaskRelated && !isLoginUserSubmitter) {

                    if (isSubmittedForSelf) {

                        if (isDenied) {
                            newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.approval_request_for_related_was_denied);
                            newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText);
                        } else {
                            newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.approval_request_for_related_was_canceled);
                            newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText);
                        }
                    } else {
                        if (isDenied) {
                            newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.approval_request_for_related_from_submitted_was_denied);
                            newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName,  taskRelatedToText, submittedByText);
                        } else {
                            newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.approval_request_for_related_from_submitted_was_canceled);
                            newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText, submittedByText);
                        }
                    }

                } else if (isSubmittedForSelf) {

                    // Reached when the viewer is the submitter or the related person and those two
                    // are the same, so the request is the viewer's own.
                    if (isDenied) {
                        newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.your_approval_request_was_denied);
                        newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName);
                    } else {
                        newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.your_approval_request_was_canceled);
                        newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName);
                    }

                } else if (isLoginUserTaskRelated) {

                    // Here the viewer is the related person on a request that someone else
                    // submitted.
                    if (isDenied) {
                        newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.a_approval_request_for_you_was_denied);
                        newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName);
                    } else {
                        newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.a_approval_request_for_you_was_canceled);
                        newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName);
                    }

                } else if (isLoginUserSubmitter) {

                    if (isDenied) {

                        // Here the viewer submitted on behalf of someone else, so that person's
                        // name is included.
                        newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.your_approval_request_for_related_was_denied);
                        newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText);
                    } else {
                        newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.your_approval_request_for_related_was_canceled);
                        newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText);
                    }
                }
            }
        }



        // NewTask is checked after the status block. The two type checks cannot both match, so at
        // most one of them writes newApprovalMsg.
        if (_notification.type == NotificationType.NewTask){

            if (isSubmittedForSelf){
                newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.you_have_a_new_approval_request_from_related);
                newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText);
            } else {
                newApprovalMsg = ShareHelper.INSTANCE.getString(itemView, R.string.you_have_a_new_approval_request_for_related_from_submitted);
                newApprovalMsg = LocalizeHelper.INSTANCE.strFormat(newApprovalMsg, approvalName, taskRelatedToText, submittedByText);
            }
        }

        // Whatever newApprovalMsg holds, even the empty default, is formatted into the caller's
        // builder.
        LocalizeHelper.INSTANCE.format(newApprovalMsg, contentStringBuilder, null);
    }

    /**
     * Starts from the new-task text and replaces it only for TaskStatusChanged when the parsed
     * taskStatus has its own wording. Each status has a shared-task variant and an own-task
     * variant, chosen by isActionTakerBelongingToAssigneeGroup. A status change to any other
     * status keeps the new-task text.
     */
    private void _appendPortalString(String actionTakenByText, SpannableStringBuilder contentStringBuilder){
        boolean isSharedTask = _notification.taskDetails.isActionTakerBelongingToAssigneeGroup;
        // The task name is quoted the same way as approval names, so Review becomes 'Review'.
        String taskName = LocalizeHelper.INSTANCE.strFormat("'%s'", _notification.taskDetails.taskName);

        String message = ShareHelper.INSTANCE.getString(itemView, R.string.you_have_a_new_task_name);

        message = LocalizeHelper.INSTANCE.strFormat(message,taskName);

        if (_notification.type == NotificationType.TaskStatusChanged){
            TaskStatus taskStatus = TaskHelper.getTaskStatus(_notification.taskDetails.taskStatus);

            if (taskStatus == TaskStatus.COMPLETED) {

                if (isSharedTask) {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_completed_a_shared_task_name);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText, taskName);
                } else {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_marked_your_task_as_complete_name);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText, taskName);
                }

            } else if (taskStatus == TaskStatus.CANCELED) {

                if (isSharedTask) {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_canceled_a_shared_task_name);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText, taskName);
                } else {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_canceled_your_task_name);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText, taskName);
                }

            } else if (taskStatus == TaskStatus.CURRENT) {

                if (isSharedTask) {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_changed_a_shared_task_back_to_incomplete);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText, taskName);
                } else {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_changed_your_task_back_to_incomplete);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText, taskName);
                }

            } else if (taskStatus == TaskStatus.SKIPPED) {

                if (isSharedTask) {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_skipped_a_shared_task_name);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText, taskName);
                } else {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_skipped_your_task_name);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText, taskName);
                }

            } else if (taskStatus == TaskStatus.IN_REVIEW) {

                if (isSharedTask) {
                    // The under-review templates take only the actor's name, not the task name.
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_has_placed_your_shared_task_under_review);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText);

                } else {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.name_has_placed_your_task_under_review);
                    message = LocalizeHelper.INSTANCE.strFormat(message, actionTakenByText);
                }

            } else if (taskStatus == TaskStatus.EXPIRED) {

                if (isSharedTask) {
                    // The expiry texts take no values and are not passed through strFormat.
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.Your_shared_task_has_expired);
                } else {
                    message = ShareHelper.INSTANCE.getString(itemView, R.string.Your_task_has_expired);
                }

            }
        }



        // Writes the chosen message into the caller's builder, which _getTaskNotificationText then
        // returns.
        LocalizeHelper.INSTANCE.format(message, contentStringBuilder, null);
    }

    /**
     * Maps the applicationIcon string to a drawable by exact, case-sensitive match. Any other
     * string gets the people icon.
     */
    private int _getTaskNotificationIcon(String appIcon){
        switch (appIcon){
            case "TimeOff":
                return R.drawable.ic_notif_timeoff;

            case "Offboard":
                return R.drawable.ic_notif_offboard;

            case "Onboard":
                return R.drawable.ic_notif_onboard;

            case "Assets":
                return R.drawable.ic_notif_assets;

            case "Kudos":
                return R.drawable.ic_notif_kudos;

            case "Benefits":
                return R.drawable.ic_notif_benefits;

            case "PE":
                return R.drawable.ic_notif_pe;

            default:
                return R.drawable.ic_notif_people;
        }
    }

    /**
     * Lets the owner set this row's swipe action from outside. The null check covers calls made
     * before onInitialize has found the layout.
     */
    public void toggle(boolean isOff)
    {

        if(_swipeLayout != null){
            _swipeLayout.toggleAction(isOff);
        }

    }

}
