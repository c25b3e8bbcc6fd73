/*
 * Receives Firebase push messages, turns each payload into a system notification, and registers
 * refreshed device tokens with the server. onMessageReceived parses the "custom" JSON field and
 * deserializes its "a" entry into a GcmDataModel. The first _showNotificationMessage then picks a
 * MessageType and the Intent to open, and the second builds and posts the notification. For inbox
 * messages it first loads the sender's cached avatar and an optional preview image. Both token
 * paths read the "wm_api_token" shared preferences. startNotificationActivity maps an action or
 * MessageType to a target screen, and the string constants are the extra keys used by the routing
 * intents.
 */
package drataren.workmates.account.business;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.ProcessDeviceTokenAction;
import drataren.workmates.account.model.GcmActionType;
import drataren.workmates.account.model.GcmDataModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.ui.ChannelActivity;
import drataren.workmates.group.ui.ChannelDetailActivity;
import drataren.workmates.group.ui.MemberRequestActivity;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.MessageArticle;
import drataren.workmates.inbox.model.MessageInfo;
import drataren.workmates.inbox.model.MessageMedia;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.feed.model.PendingParams;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.feed.ui.activity.RequestFeedActivity;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.kotlin.share.helper.OkHttpHelper;
import drataren.workmates.kotlin.share.helper.SQLiteHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.infrastructure.framework.GcmActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.NotificationMessage;
import drataren.workmates.social.models.constants.NotificationType;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.wallet.ui.WalletTransactionActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    /**
     * Extra keys written into the GcmActivity fallback intent; THREAD_ID and MESSAGE_ID are also
     * put on the HomeActivity intent built for inbox pushes.
     */
    public static final String COMMENT_TYPE = "$commentType";
    public static final String THREAD_ID = "$threadId";
    public static final String MESSAGE_ID = "$messageId";
    public static final String MESSAGE_TYPE = "$messageType";
    public static final String REFERENCE_ID = "$referenceId";
    public static final String COMMENT_ID = "$commentId";
    public static final String GROUP_ID = "$groupId";
    public static final String POST_URL = "$postUrl";
    public static final String IS_TAGGED = "$isTagged";
    public static final String EMPLOYEE_ID = "$employeeId";
    public static final String POST_OWNER_ID = "$postOwnerId";
    public static final String REPLIED_COMMENT_OWNER_ID = "$repliedCommentOwnerId";
    public static final String REPLIED_ID = "$repliedId";
    public static final String ACTION_TYPE = "$actionType";
    /**
     * The key text names the application icon, and the extra carries pushData.applicationIcon
     * exactly as received, not a converted ApplicationType.
     */
    public static final String APPLICATION_TYPE = "$applicationIcon";
    public static final String NOTIFICATION_MESSAGE = "$notificationMessage";

    @Override
    public void onNewToken(@NonNull String fcmId) {
        super.onNewToken(fcmId);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("wm_api_token", Context.MODE_PRIVATE);
        String apiToken = preferences.getString("apiToken", null);
        String udid = preferences.getString("uniqueId", null);
        // The preferences copy is used first, and AuthenticationStore is the fallback when it is
        // null or empty; if the fallback is null too, the token is not sent at all.
        if (StringHelper.isEmpty(apiToken))
            apiToken = AuthenticationStore.getApiToken();
        if (apiToken != null)
            new ProcessDeviceTokenAction(apiToken, udid, fcmId, ShareHelper.INSTANCE.getCountryLanguage(), true).start();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> data = message.getData();
        if (data != null && _hasApiToken()) {
            String custom = data.get("custom");
            String alert = data.get("alert");

            try {
                JSONObject model = new JSONObject(custom);
                // Without an "a" key, pushData is null and the next call returns without posting
                // anything.
                GcmDataModel pushData = model.has("a") ? JsonHelper.deSerialize(GcmDataModel.class, model.getString("a"), null) : null;
                _showNotificationMessage(this, pushData, alert);
            } catch (JSONException e) {
                // Malformed JSON is only logged, so that push produces no notification.
                LogHelper.INSTANCE.error(e);
            }
        }
    }

    /**
     * Returns the raw stored token, possibly null; it becomes the Mobile_AuthToken header on the
     * avatar download.
     */
    private String _getApiToken() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("wm_api_token", Context.MODE_PRIVATE);
        return preferences.getString("apiToken", null);
    }

    private boolean _hasApiToken() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("wm_api_token", Context.MODE_PRIVATE);
        String apiToken = preferences.getString("apiToken", null);
        return !StringHelper.isEmpty(apiToken);
    }

    /**
     * Looks for an avatar already saved in the app files directory. It returns null for a null
     * employee or for any Throwable while decoding, and that null makes the caller download the
     * avatar instead.
     */
    private Bitmap _getEmployeeBitmap(EmployeeDetail employee) {
        if (employee == null)
            return null;

        String url = EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee);
        // The file name is the URL's last path segment followed by the URL's hashCode. For
        // example, a URL ending in "avatar.png" whose hash is 12345 gives "avatar.png12345", so
        // two URLs with the same last segment get different files.
        String fileName = Uri.parse(url).getLastPathSegment() + url.hashCode();
        try {
            String path = new File(getFilesDir(), fileName).getAbsolutePath();
            return ImageHelper.decodeFile(path, 0, 0);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Clips the source to a circle of radius half its shorter side, anchored at the top-left, on a
     * new bitmap of the source's size, and sets the result as the large icon. For example, a
     * 200x100 source gives r = 50, so a 100x100 circle sits at (0,0) and the rest stays
     * transparent.
     */
    private void _setLargeIcon(NotificationCompat.Builder builder, Bitmap source) {
        // A null source leaves any large icon already on the builder unchanged.
        if (source == null)
            return;

        Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        float r = (Math.min(source.getWidth(), source.getHeight())) / 2f;
        Path path = new Path();
        // All eight corner radii equal r, so the 2r by 2r rounded rectangle is a full circle.
        float[] radii = new float[]{r, r, r, r, r, r, r, r};
        Canvas canvas = new Canvas(rounded);
        path.addRoundRect(0, 0, 2 * r, 2 * r, radii, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.drawBitmap(source, new Matrix(), new Paint());

        builder.setLargeIcon(rounded);
    }

    /**
     * Posts under pushData.threadId as the notification id, so a new message in the same thread
     * replaces the earlier one instead of stacking. clearNotifications(context, threadId) cancels
     * by that id.
     */
    private void _notifyMessage(Context context, GcmDataModel pushData, String channelId, NotificationCompat.Builder builder) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // From Android 8.0 a channel must exist before notify. Creating it again with the same id
        // does not reset the user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)// Oreo // Android8.0: Notification Channel
            manager.createNotificationChannel(new NotificationChannel(channelId, "channel", NotificationManager.IMPORTANCE_HIGH));
        // Without the POST_NOTIFICATIONS grant, nothing is posted and no error is raised.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
            manager.notify(pushData.threadId, builder.build());
    }

    /**
     * Chooses what the notification opens, wraps it in a PendingIntent and passes it to the
     * builder overload below. A null context or payload does nothing.
     */
    private void _showNotificationMessage(Context context, GcmDataModel pushData, String message) {
        if (context == null || pushData == null)
            return;

        /* Trigger the notification to users. */
        Intent pushIntent;
        PendingIntent pendingIntent;
        String referenceId = null;
        // Fields are checked in a fixed priority, and the first non-empty one wins. For example, a
        // push with both groupId and threadId becomes GROUP_DETAIL. INBOX leaves referenceId null
        // because the thread travels in threadId.
        MessageType type = MessageType.NONE;
        if (!StringHelper.isEmpty(pushData.postId)) {
            referenceId = pushData.postId;
            type = MessageType.COMMENT;
        } else if (!StringHelper.isEmpty(pushData.leaveStatusId)) {
            referenceId = pushData.leaveStatusId;
            type = MessageType.DETAIL;
        } else if (!StringHelper.isEmpty(pushData.transactionId)) {
            referenceId = pushData.transactionId;
            type = MessageType.WALLET_TRANSACTION;
        } else if (!StringHelper.isEmpty(pushData.groupId)) {
            referenceId = pushData.groupId;
            type = MessageType.GROUP_DETAIL;
        } else if (pushData.threadId != 0) {
            type = MessageType.INBOX;
        } else if (!StringHelper.isEmpty(pushData.taskId)) {
            referenceId = pushData.taskId;
            type = MessageType.TASK_DETAIL;
        } else if (!StringHelper.isEmpty(pushData.bundledPostsNotificationId)) {
            referenceId = pushData.bundledPostsNotificationId;
            type = MessageType.BUNDLE_POST_NOTIFICATION;
        }

        // This date-based id becomes the intent action, and it is also the notification id for
        // pushes that are not inbox messages.
        int notificationId = DateTimeHelper.getIdByDate();

        Activity topActivity = ApplicationState.getCurrentActivity();
        // When a foreground ActivityBase exists, the push has no postUrl and is not a group
        // detail, the target intent is built directly. Otherwise, including when no activity is
        // current, GcmActivity receives every field as extras and routes later.
        if (type != MessageType.GROUP_DETAIL && StringHelper.isEmpty(pushData.postUrl) && topActivity instanceof ActivityBase)
            pushIntent = startNotificationActivity((ActivityBase) topActivity, pushData.threadId, pushData.messageId, pushData.groupId, referenceId,
                    pushData.commentId, type, pushData.type, pushData.action, TaskHelper.getApplicationType(pushData.applicationIcon), pushData.repliedCommentId,
                    pushData.postOwnerId, pushData.repliedCommentOwnerId, pushData.employeeId, pushData.notificationMessage);
        else {
            pushIntent = new Intent(context, GcmActivity.class);
            pushIntent.putExtra(POST_URL, pushData.postUrl);
            pushIntent.putExtra(GROUP_ID, pushData.groupId);
            pushIntent.putExtra(COMMENT_TYPE, pushData.type);
            pushIntent.putExtra(THREAD_ID, pushData.threadId);
            pushIntent.putExtra(REFERENCE_ID, referenceId);
            pushIntent.putExtra(IS_TAGGED, pushData.isTagged);
            pushIntent.putExtra(COMMENT_ID, pushData.commentId);
            pushIntent.putExtra(MESSAGE_ID, pushData.messageId);
            pushIntent.putExtra(EMPLOYEE_ID, pushData.employeeId);
            pushIntent.putExtra(POST_OWNER_ID, pushData.postOwnerId);
            pushIntent.putExtra(REPLIED_ID, pushData.repliedCommentId);
            pushIntent.putExtra(MESSAGE_TYPE, type.toString());
            pushIntent.putExtra(APPLICATION_TYPE, pushData.applicationIcon);
            pushIntent.putExtra(NOTIFICATION_MESSAGE, pushData.notificationMessage);
            pushIntent.putExtra(REPLIED_COMMENT_OWNER_ID, pushData.repliedCommentOwnerId);
            // A null action is sent as an empty string rather than left out.
            pushIntent.putExtra(ACTION_TYPE, pushData.action != null ? pushData.action.toString() : "");
        }

        // startNotificationActivity can return null, for example for NONE with no handled action,
        // and then no notification is shown.
        if (pushIntent != null) {
            // A distinct action per notification makes each intent differ under
            // Intent.filterEquals. Without it, every push shares request code 0, and
            // FLAG_UPDATE_CURRENT would overwrite the extras of earlier pending notifications.
            pushIntent.setAction(String.valueOf(notificationId));
            pendingIntent = PendingIntent.getActivity(context, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            _showNotificationMessage(context, notificationId, message, pushData, pendingIntent);
        }
    }

    /**
     * Builds and posts the notification; it is synchronized on the service instance. An empty
     * message posts nothing. For inbox pushes the text may be rewritten from the attachment info
     * first.
     */
    private synchronized void _showNotificationMessage(Context context, int notificationId, String message, GcmDataModel pushData, PendingIntent contentIntent) {

        if (context == null || StringHelper.isEmpty(message))
            return;

        int imageWidth = 0, imageHeight = 0;
        String imageUrl = null;
        MessageArticle article = null;
        MessageMedia media = null;
        // Only inbox pushes carrying a data JSON are inspected. InboxHelper.updateMessageInfo
        // receives the parsed info before it is displayed.
        if (pushData.threadId != 0 && !StringHelper.isEmpty(pushData.data)) {
            MessageInfo info = JsonHelper.deSerialize(MessageInfo.class, pushData.data, new MessageInfo());
            if (info != null && info.type != null) {
                InboxHelper.updateMessageInfo(info);
                switch (info.type) {
                    case FILE:
                        // The literal "[empty]" counts as no text, so the message falls back to a
                        // localized description of what was sent.
                        if (StringHelper.equals(message, "[empty]"))
                            message = null;

                        // Attachments give "Sent a file". Otherwise the first media item's MIME
                        // type, taken from its name, picks image, video or file. With neither
                        // attachments nor media, the text is "Sent an image".
                        if (StringHelper.isEmpty(message))
                            if (!CollectionHelper.isEmpty(info.attachments))
                                message = context.getString(R.string.Sent_a_file);
                            else if (!CollectionHelper.isEmpty(info.media)) {
                                // media is set only when the text was empty, so a file message
                                // that has its own text gets no picture preview.
                                media = info.media.get(0);
                                String mimeType = ShareHelper.INSTANCE.getMimeTypeByName(media != null ? media.name : null);
                                if (ShareHelper.INSTANCE.isImageMimeType(mimeType))
                                    message = context.getString(R.string.Sent_an_image);
                                else if (ShareHelper.INSTANCE.isVideoMimeType(mimeType))
                                    message = context.getString(R.string.Sent_a_video);
                                else
                                    message = context.getString(R.string.Sent_a_file);
                            } else
                                message = context.getString(R.string.Sent_an_image);
                        break;
                    case GIF:
                        // A GIF keeps its article, so its image can be shown as the big picture
                        // below.
                        article = info.article;
                        if (StringHelper.equals(message, "[empty]"))
                            message = null;

                        if (StringHelper.isEmpty(message))
                            message = context.getString(R.string.Sent_a_GIF);
                        break;
                }
            }
        }

        // channelId stays null below Android 8.0, where the builder ignores channels.
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // Oreo // Android8.0: Notification Channel
            channelId = "gcm_channel"; // channel id
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId) // Android8.0: Notification Channel
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_app_notify)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Inbox notifications are titled by pushData.title when present, and their text is
        // "subtitle: message". For example, subtitle "Team" and message "Hi" give "Team: Hi".
        if (pushData.threadId != 0) {
            if (!StringHelper.isEmpty(pushData.title))
                mBuilder.setContentTitle(pushData.title);
            mBuilder.setContentText(String.format("%s: %s", pushData.subtitle, message));

            try {
                // The database helper and server config are prepared first, because the sender
                // lookup and the resource URL below read from them.
                SQLiteHelper.INSTANCE.create(context);
                if (!ConfigHelper.INSTANCE.hasConfig())
                    ConfigHelper.INSTANCE.updateConfigServer(SettingStore.Companion.getInstance().isUSServer());
                // An unknown senderId gives a null employee, which yields a null avatar and so
                // triggers the download branch.
                EmployeeDetail employee = SQLiteHelper.INSTANCE.loadEmployeeDetail(pushData.senderId);
                Bitmap senderImage = _getEmployeeBitmap(employee);

                if (media != null || article != null) {
                    if (media != null) {
                        imageWidth = media != null ? media.width : 0;
                        imageHeight = media != null ? media.height : 0;
                        // The thumbnail resource is preferred when present, otherwise the full
                        // resource, and either one is appended to the public resource base URL.
                        String resourceId = media.thumbnailResourceId != null ? media.thumbnailResourceId : media.resourceId;
                        imageUrl = ConfigHelper.INSTANCE.getPublicResourceUrl() + resourceId;
                    } else if (article != null) {
                        imageUrl = article.imageUrl;
                        // Null article dimensions become 0 before they reach the sample-size
                        // calculation.
                        imageWidth = article.imageWidth != null ? article.imageWidth : 0;
                        imageHeight = article.imageHeight != null ? article.imageHeight : 0;
                    }
                }

                _setLargeIcon(mBuilder, senderImage);
                // With a cached avatar and no picture, the notification is posted at once.
                // Otherwise the missing avatar and/or the picture are downloaded first.
                if (senderImage != null && imageUrl == null)
                    _notifyMessage(context, pushData, channelId, mBuilder);
                else
                    try {
                        if (senderImage == null) {
                            // The avatar request carries the API token header and an empty
                            // Accept-Encoding. Its callback only sets the icon and does not post.
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Mobile_AuthToken", _getApiToken());
                            headers.put("Accept-Encoding", "");
                            String senderUrl = EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee);
                            OkHttpHelper.INSTANCE.download(senderUrl, headers, inputStream -> {
                                Bitmap iconBitmap = ImageHelper.decodeStream(inputStream, 2);
                                _setLargeIcon(mBuilder, iconBitmap);
                            }, null);
                        }

                        if (imageUrl != null) {
                            // The sample size comes from the dimensions reported in the payload,
                            // capped at 600x600, not from the downloaded bytes.
                            int maxWidth = 600;
                            int maxHeight = 600;

                            // Effectively final copies are needed for capture by the download
                            // lambda.
                            int finalImageWidth = imageWidth;
                            int finalImageHeight = imageHeight;
                            String finalChannelId = channelId;
                            OkHttpHelper.INSTANCE.download(imageUrl, new HashMap<>(), stream -> {
                                // Decode the image.
                                int inSampleSize = ImageHelper.calculateInSampleSize(finalImageWidth, finalImageHeight, maxWidth, maxHeight);
                                Bitmap pushImageBitmap = ImageHelper.decodeStream(stream, inSampleSize);

                                NotificationCompat.BigPictureStyle mBigPicStyle = new NotificationCompat.BigPictureStyle()
                                        .bigPicture(pushImageBitmap);
                                mBuilder.setStyle(mBigPicStyle);

                                // With a picture, posting happens inside this callback. A download
                                // that throws is posted without it by the catch below.
                                _notifyMessage(context, pushData, finalChannelId, mBuilder);
                            }, null);
                        } else
                            _notifyMessage(context, pushData, channelId, mBuilder);
                    } catch (Throwable ex) {
                        // A failed download is logged, and the notification is still posted
                        // without the picture.
                        LogHelper.INSTANCE.error(ex);
                        _notifyMessage(context, pushData, channelId, mBuilder);
                    }
            } catch (Throwable ex) {
                // A failure while preparing config, the sender or the URLs also falls back to
                // posting the plain text notification.
                LogHelper.INSTANCE.error(ex);
                _notifyMessage(context, pushData, channelId, mBuilder);
            }

        } else {
            // Pushes that are not inbox messages use the app name as title and the date-based id,
            // so each one stacks separately rather than replacing another.
            mBuilder.setContentTitle(getString(R.string.app_name))
                    .setContentText(message);

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)// Oreo // Android8.0: Notification Channel
                manager.createNotificationChannel(new NotificationChannel(channelId, "channel", NotificationManager.IMPORTANCE_HIGH));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                manager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Cancels every notification this app has posted; a null context does nothing.
     * startNotificationActivity calls it each time a target is built.
     */
    public static void clearNotifications(Context context) {
        if (context == null)
            return;

        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancelAll();
    }

    /**
     * Cancels a single notification by id; inbox notifications are posted under their threadId, so
     * passing that id removes the thread's notification.
     */
    public static void clearNotifications(Context context, int threadId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (notificationManager != null)
            notificationManager.cancel(threadId);
    }

    /**
     * Returns the Intent for a push without starting it, and clears all notifications as a side
     * effect. An action is tried first; when it is null or maps to nothing, type decides, and NONE
     * yields null.
     */
    public static Intent startNotificationActivity(ActivityBase activity, int threadId, String messageId, String groupId, String referenceId,
                                                   String commentId, MessageType type, @Nullable String contentType, GcmActionType action,
                                                   @Nullable ApplicationType applicationType, @Nullable String repliedCommentId,
                                                   String postOwnerId, String repliedCommentOwnerId, String employeeId, NotificationMessage notificationMessage) {
        Intent intent = null;
        clearNotifications(activity);
        if (action != null)
            switch (action) {
                case ApproveComment:
                    intent = FeedHelper.INSTANCE.commentDetailIntent(activity, groupId, referenceId, commentId, NotificationType.CommentApproval,
                            repliedCommentId, postOwnerId, repliedCommentOwnerId, employeeId, notificationMessage);
                    break;
                case DenyComment:
                    // A denied comment opens its post, with no comment focused.
                    intent = FeedDetailActivity.Companion.getIntent(activity, groupId, referenceId, null, false);
                    break;
                case DenyPost:
                    intent = ChannelDetailActivity.getIntent(activity, groupId);
                    break;
                case PromoteMember:
                case ApproveMember:
                    intent = ChannelDetailActivity.getIntent(activity, groupId);
                    break;
                case DenyMember:
                    // A denied member lands on the channel list, since there is no group page to
                    // show.
                    intent = ChannelActivity.getIntent(activity, true);
                    break;
                case ApprovePost:
                    intent = FeedDetailActivity.Companion.getIntent(activity, groupId, referenceId, null, false);
                    break;
                case RequestToJoin:
                    // groupId is passed with 0 as the third argument.
                    intent = MemberRequestActivity.getIntent(activity, groupId, 0);
                    break;
                case NewPendingPost: {
                    // The pending-post and pending-comment cases differ only in which pending flag
                    // is set on the admin request feed.
                    PendingParams params = new PendingParams();
                    params.setAdmin(true);
                    params.setHasPending(true);
                    params.setChannelId(groupId);

                    intent = RequestFeedActivity.Companion.getIntent(activity, params);
                }
                break;
                case NewPendingComment: {
                    PendingParams params = new PendingParams();
                    params.setAdmin(true);
                    params.setHasComment(true);
                    params.setChannelId(groupId);

                    intent = RequestFeedActivity.Companion.getIntent(activity, params);
                }
                break;
                default:
                    intent = null;
                    break;
            }

        if (intent != null)
            return intent;

        if (type != null)
            switch (type) {
                case NONE:
                    break;
                case DETAIL:
                    // DETAIL always opens the signed-in user's own profile; referenceId, which
                    // holds leaveStatusId here, is not used.
                    intent = PeopleDetailActivity.getIntent(activity, AuthenticationStore.getUserId());
                    break;
                case INBOX:
                    // Inside HomeActivity the message screen opens directly. From any other
                    // screen, HomeActivity opens instead and carries the thread and message ids as
                    // extras.
                    if (activity instanceof HomeActivity)
                        intent = MessageActivity.getIntent(activity, threadId, messageId, false, false, false);
                    else {
                        intent = HomeActivity.getIntent(activity, true);
                        intent.putExtra(MESSAGE_ID, messageId);
                        intent.putExtra(THREAD_ID, threadId);
                    }
                    break;
                case COMMENT:
                    // Without a commentId, the post itself opens. Otherwise contentType "Like"
                    // gives Like and drops the replied id, "Comment" gives Comment, and any other
                    // value, including null, gives Mention.
                    if (StringHelper.isEmpty(commentId))
                        intent = FeedDetailActivity.Companion.getIntent(activity, groupId, referenceId, null, false);
                    else {
                        NotificationType notificationType = NotificationType.Comment;
                        String replied = repliedCommentId;
                        if (StringHelper.equals(contentType, "Like")) {
                            notificationType = NotificationType.Like;
                            replied = null;
                        } else if (!StringHelper.equals(contentType, "Comment")) {
                            notificationType = NotificationType.Mention;
                            replied = repliedCommentId;
                        }

                        intent = FeedHelper.INSTANCE.commentDetailIntent(activity, groupId, referenceId, commentId, notificationType,
                                replied, postOwnerId, repliedCommentOwnerId, employeeId, notificationMessage);
                    }
                    break;
                case TASK_DETAIL:
                    // Time-off and kudos requests use the request detail screen; every other
                    // application type, including null, uses the task detail screen.
                    if (applicationType == ApplicationType.TIME_OFF || applicationType == ApplicationType.KUDOS)
                        intent = TaskRequestDetailActivity.getIntent(activity, referenceId, null, applicationType);
                    else
                        intent = TaskDetailActivity.getIntent(activity, referenceId);
                    break;
                case GROUP_DETAIL:
                    intent = ChannelDetailActivity.getIntent(activity, groupId);
                    break;
                case WALLET_TRANSACTION:
                    intent = WalletTransactionActivity.getIntent(activity, referenceId);
                    break;
                case BUNDLE_POST_NOTIFICATION:
                    intent = FeedHelper.INSTANCE.getBundleIntent(activity, contentType, referenceId);
                    break;
            }

        return intent;
    }

    /**
     * Set by the first _showNotificationMessage and passed as a string extra under MESSAGE_TYPE on
     * the fallback intent.
     */
    public static enum MessageType {
        NONE,
        INBOX,
        DETAIL,
        COMMENT,
        TASK_DETAIL,
        GROUP_DETAIL,
        WALLET_TRANSACTION,
        BUNDLE_POST_NOTIFICATION
    }
}
