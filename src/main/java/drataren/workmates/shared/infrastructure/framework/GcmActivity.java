/*
 * Handles an incoming intent by copying its extras into static fields. If ActivityStartup reports
 * it is initialized, it then opens HomeActivity; otherwise it hands off to
 * ActivityStartup.startActivity. Other code reads the stored values through the static getters,
 * and resetGcmValues clears them. The same path runs on first creation and on each new intent
 * delivered to a running instance, so the latest intent decides what the getters return.
 */
package drataren.workmates.shared.infrastructure.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.model.GcmActionType;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.NotificationMessage;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

public class GcmActivity extends Activity {

    /**
     * Static fields, so the values outlive this activity and are shared by every instance; a
     * redirect with extras overwrites them from that intent.
     */
    private static int _threadId = 0;
    private static boolean _isTagged = false;
    private static String _groupId;
    private static String _commentId;
    private static String _repliedId;
    private static String _employeeId;
    private static String _referenceId;
    private static String _commentType;
    private static String _postUrl;
    private static String _messageId;
    private static GcmActionType _actionType;
    private static FCMService.MessageType _messageType;
    private static String _applicationIcon;
    private static String _postOwnerId;
    private static NotificationMessage _notificationMessage;
    private static String _repliedCommentOwnerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_activity);

        // A failure to set the icon is only logged, so the redirect below still runs.
        try {
            ((ImageView) findViewById(R.id.imgIcon)).setImageResource(R.drawable.introduction_logo);
        } catch (Throwable ignored) {
            LogHelper.INSTANCE.error(ignored);
        }

        _redirect();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets _redirect read the new intent's extras instead of the
        // ones this activity was created with.
        setIntent(intent);
        _redirect();
    }

    private void _redirect(){
        Bundle bundle = this.getIntent().getExtras();

        // Without extras nothing is stored or started, and earlier static values stay as they
        // were.
        if(bundle == null)
            return;

        String actionType = bundle.getString("$actionType", null);
        String messageType = bundle.getString("$messageType", null);
        // Missing or empty names become null; a name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        GcmActivity._actionType = StringHelper.isEmpty(actionType) ? null : GcmActionType.valueOf(actionType);
        GcmActivity._messageType = StringHelper.isEmpty(messageType) ? null : FCMService.MessageType.valueOf(messageType);
        // Bundle.getInt returns 0 when the key is absent, the same value resetGcmValues sets.
        GcmActivity._threadId = bundle.getInt("$threadId");
        // Read with no default, so an absent id is null.
        GcmActivity._messageId = bundle.getString("$messageId");
        GcmActivity._postUrl = bundle.getString("$postUrl", null);
        GcmActivity._groupId = bundle.getString("$groupId", null);
        GcmActivity._isTagged = bundle.getBoolean("$isTagged", false);
        GcmActivity._commentId = bundle.getString("$commentId", null);
        GcmActivity._repliedId = bundle.getString("$repliedId", null);
        GcmActivity._employeeId = bundle.getString("$employeeId", null);
        GcmActivity._referenceId = bundle.getString("$referenceId", null);
        GcmActivity._commentType = bundle.getString("$commentType", null);
        GcmActivity._postOwnerId = bundle.getString("$postOwnerId", null);
        GcmActivity._applicationIcon = bundle.getString("$applicationIcon", null);
        GcmActivity._repliedCommentOwnerId = bundle.getString("$repliedCommentOwnerId", null);
        GcmActivity._notificationMessage = ActivityHelper.INSTANCE.getSerializable(bundle, "$notificationMessage", NotificationMessage.class);

        // The statics are filled before either start call, so the next screen can read them
        // through the getters.
        if(ActivityStartup.isInitialize()) {
            startNotificationActivity(this);
        } else {
            // Otherwise ActivityStartup is started from here instead of going straight to
            // HomeActivity.
            ActivityStartup.startActivity(this);
        }
    }

    /**
     * Clears the stored values so later readers no longer see ids from an intent that was already
     * handled.
     */
    public static void resetGcmValues() {
        GcmActivity._threadId = 0;
        GcmActivity._isTagged = false;
        GcmActivity._groupId = null;
        GcmActivity._postUrl = null;
        GcmActivity._commentId = null;
        GcmActivity._repliedId = null;
        GcmActivity._employeeId = null;
        GcmActivity._referenceId = null;
        GcmActivity._messageId = null;
        GcmActivity._actionType = null;
        GcmActivity._messageType = null;
        GcmActivity._commentType = null;
        GcmActivity._postOwnerId = null;
        GcmActivity._notificationMessage = null;
        GcmActivity._repliedCommentOwnerId = null;
    }

    public static String getPostUrl(){
        return GcmActivity._postUrl;
    }

    public static String getEmployeeId(){
        return GcmActivity._employeeId;
    }

    public static int getThreadId(){
        return GcmActivity._threadId;
    }

    public static String getGroupId() {
        return GcmActivity._groupId;
    }

    public static String getCommentId() {
        return GcmActivity._commentId;
    }

    public static String getRepliedId() {
        return GcmActivity._repliedId;
    }

    public static String getReferenceId() {
        return GcmActivity._referenceId;
    }

    public static String getCommentType() {
        return GcmActivity._commentType;
    }

    public static String getMessageId() {
        return GcmActivity._messageId;
    }

    public static GcmActionType getActionType() {
        return GcmActivity._actionType;
    }

    public static FCMService.MessageType getMessageType() {
        return GcmActivity._messageType;
    }

    /**
     * Computed on each call from the stored application icon string through TaskHelper.
     */
    public static ApplicationType getAppType(){
        return TaskHelper.getApplicationType(GcmActivity._applicationIcon);
    }

    public static String getPostOwnerId() {
        return GcmActivity._postOwnerId;
    }

    public static String getRepliedCommentOwnerId() {
        return GcmActivity._repliedCommentOwnerId;
    }

    public static NotificationMessage getNotificationMessage() {
        return _notificationMessage;
    }

    /**
     * Opens HomeActivity with the intent HomeActivity.getIntent builds when its flag argument is
     * true.
     */
    public static void startNotificationActivity(Context context) {
        context.startActivity(HomeActivity.getIntent(context, true));
    }
}
