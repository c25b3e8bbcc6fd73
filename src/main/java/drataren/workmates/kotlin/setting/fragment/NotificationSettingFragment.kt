/*
 * Shows one notification category's settings screen, with push, email and in-app switches, for the
 * category named in the fragment arguments. onInitArguments reads a DataParams and its type.
 * onInitView then uses them to hide the rows that category lacks, set the title and description,
 * and seed the switches. It also attaches listeners that send an update action chosen by type and
 * channel, but only when the user pressed the switch. onFragmentResume re-checks the system
 * notification permission so the push switch never shows on while notifications are blocked.
 */
package drataren.workmates.kotlin.setting.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.analytic.action.AnalyticAction
import drataren.workmates.analytic.model.AnalyticType
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.setting.model.NotificationSettingType
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.setting.store.actions.UpdateInboxEmailAction
import drataren.workmates.setting.store.actions.UpdateInboxPushAction
import drataren.workmates.setting.store.actions.UpdateSettingsAction
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.localize.LocalizeUtil

class NotificationSettingFragment : FragmentBase() {
    /**
     * Row containers; onInitView hides some of them depending on type.
     */
    private lateinit var pushView: View
    private lateinit var inAppView: View
    private lateinit var emailView: View
    /**
     * Divider lines under the push and in-app rows, hidden together with those rows so no stray
     * separators remain.
     */
    private lateinit var pushLineView: View
    private lateinit var inAppLineView: View

    private lateinit var switchPush: SwitchCompat
    private lateinit var switchEmail: SwitchCompat
    private lateinit var switchInApp: SwitchCompat
    private lateinit var backHeaderView: BackHeaderView
    private lateinit var txtDescription: TextView
    /**
     * Defaults to an empty DataParams so the switches start unchecked when no arguments were
     * passed.
     */
    private var data: DataParams = DataParams()
    /**
     * With NONE every when falls to its else branch: no title, no description, all rows visible,
     * and no listener sends anything.
     */
    private var type: NotificationSettingType = NotificationSettingType.NONE

    //region Override
    override fun onInitArguments() {
        super.onInitArguments()
        // Falls back to an empty DataParams when the helper returns null, so data is never null
        // afterwards.
        data = ActivityHelper.getSerializable(arguments) ?: DataParams()
        // notificationSettingType is nullable; null is treated like NONE.
        type = data.notificationSettingType ?: NotificationSettingType.NONE
    }

    /**
     * Runs whenever the screen is shown again, so a permission turned off in system settings is
     * reflected here; it only ever unchecks, never re-checks.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        // pushView is lateinit, so this needs onInitView to have run first or it throws.
        val context = pushView.context
        if (!ShareHelper.areNotificationsEnabled(context)) {
            // Setting isChecked here fires the push listener with isChecked false, but isPressed
            // is not true, so no server update is sent; only the display changes.
            switchPush.isChecked = false
        }
    }

    override fun getViewResId(): Int = R.layout.fragment_notification_setting

    override fun onInitView(view: View) {
        pushView = view.findViewById(R.id.pushView)
        emailView = view.findViewById(R.id.emailView)
        inAppView = view.findViewById(R.id.inAppView)
        switchPush = view.findViewById(R.id.switchPush)
        switchEmail = view.findViewById(R.id.switchEmail)
        switchInApp = view.findViewById(R.id.switchInApp)
        pushLineView = view.findViewById(R.id.pushLineView)
        inAppLineView = view.findViewById(R.id.inAppLineView)
        backHeaderView = view.findViewById(R.id.backHeaderView)
        txtDescription = view.findViewById(R.id.txtDescription)
        var title = ""

        // Rows per type: CHAT keeps only push; POST and MESSAGE keep only email; COMMENT,
        // REACTION, MENTION_TAG and POST_COMMENT keep all three.
        when (type) {
            NotificationSettingType.CHAT -> {
                ShareHelper.visibleView(inAppView, false)
                ShareHelper.visibleView(emailView, false)
                ShareHelper.visibleView(pushLineView, false)
                ShareHelper.visibleView(inAppLineView, false)
                title = ShareHelper.getString(view, R.string.Chat_Updates)
                txtDescription.text =
                    ShareHelper.getString(view, R.string.Every_time_someone_sends_you_messages)
            }
            NotificationSettingType.POST -> {
                ShareHelper.visibleView(pushView, false)
                ShareHelper.visibleView(inAppView, false)
                ShareHelper.visibleView(pushLineView, false)
                ShareHelper.visibleView(inAppLineView, false)
                title = ShareHelper.getString(view, R.string.Posts)
                txtDescription.text =
                    ShareHelper.getString(view, R.string.Every_time_someone_posts)
            }
            NotificationSettingType.MESSAGE -> {
                ShareHelper.visibleView(pushView, false)
                ShareHelper.visibleView(inAppView, false)
                ShareHelper.visibleView(pushLineView, false)
                ShareHelper.visibleView(inAppLineView, false)
                title = ShareHelper.getString(view, R.string.Missed_Messages)
                txtDescription.text =
                    ShareHelper.getString(
                        view,
                        R.string.Every_time_you_miss_chat_messages
                    )
            }
            NotificationSettingType.COMMENT -> {
                title = ShareHelper.getString(view, R.string.comments)
                txtDescription.text =
                    ShareHelper.getString(view, R.string.Every_time_someone_comments)
            }
            NotificationSettingType.REACTION -> {
                title = ShareHelper.getString(view, R.string.Reactions)
                txtDescription.text =
                    ShareHelper.getString(view, R.string.Every_time_someone_reacts_to_your_post)
            }
            NotificationSettingType.MENTION_TAG -> {
                title =
                    ShareHelper.getString(view, R.string.Mentions_and_Tags)
                txtDescription.text =
                    ShareHelper.getString(view, R.string.Every_time_someone_mentions_or_tags)
            }
            NotificationSettingType.POST_COMMENT -> {
                title =
                    ShareHelper.getString(view, R.string.Follow_Post_Comments)
                txtDescription.text =
                    ShareHelper.getString(view, R.string.Every_time_someone_comments_on_a_post)
            }
            else -> {
            }
        }
        // Stays empty for NONE or any type not handled above.
        backHeaderView.setTitle(title)

        // The saved values are nullable; "== true" makes null read as off.
        switchEmail.isChecked = data.email == true
        switchInApp.isChecked = data.inApp == true
        // Push shows on only when the saved value is true and the system permission is granted,
        // e.g. push=true with notifications blocked shows off.
        switchPush.isChecked = data.push == true && ShareHelper.areNotificationsEnabled(view.context)
        // Attached after the initial isChecked values are set, so seeding the switches above does
        // not trigger these listeners.
        switchPush.setOnCheckedChangeListener { buttonView, isChecked ->
            //If check on, check app notification permission first
            //If notification permission is disabled, remove check and show dialog and return
            if (isChecked) {
                val context = view.context
                if (!ShareHelper.areNotificationsEnabled(context)) {
                    // Cleared before unchecking: unchecking re-enters this listener with isChecked
                    // false, and a false isPressed makes that nested call skip the update block
                    // below.
                    buttonView.isPressed = false
                    buttonView.isChecked = false

                    val dialog = ConfirmDialog(context)
                    val title = ShareHelper.getString(view, R.string.app_name)
                    dialog.setActionText(ShareHelper.getString(view, R.string.okay))
                    dialog.setConfirmAction { dialog.dismiss() }
                    dialog.setTitle(title)
                    // The app name is passed as the format argument into the localized explanation
                    // text.
                    dialog.setText(
                        String.format(
                            ShareHelper.getString(view, R.string.To_enable_Push_Notifications),
                            title
                        )
                    )
                    dialog.showCancel(false)
                    dialog.show()
                    // Stops here so a blocked attempt to turn push on sends no update.
                    return@setOnCheckedChangeListener
                }
            }

            // Only a real user press sends anything; programmatic changes, such as the one in
            // onFragmentResume, are ignored by this check.
            if (buttonView?.isPressed == true) {
                // Example: type COMMENT, permission granted, user switches on: an analytic event
                // starts, then UpdateSettingsAction(comment, comments push URL, true). POST and
                // MESSAGE hide the push row and fall to else.
                when (type) {
                    NotificationSettingType.CHAT -> {
                        // CHAT uses the inbox push action instead of the generic settings update.
                        UpdateInboxPushAction(isChecked).start()
                        AnalyticAction(
                            AnalyticType.Settings,
                            LocalizeUtil.localize.setNotification()
                        ).start()
                    }

                    NotificationSettingType.COMMENT -> {
                        AnalyticAction(
                            AnalyticType.Settings,
                            LocalizeUtil.localize.setNotification()
                        ).start()
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.comment,
                            WebApiUrl.getSettingsPushNotificationsCommentsUrl(),
                            isChecked
                        ).start()
                    }
                    NotificationSettingType.REACTION -> {
                        AnalyticAction(
                            AnalyticType.Settings,
                            LocalizeUtil.localize.setNotification()
                        ).start()
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.reaction,
                            WebApiUrl.getSettingsPushNotificationsReactionsUrl(),
                            isChecked
                        ).start()
                    }
                    NotificationSettingType.MENTION_TAG -> {
                        AnalyticAction(
                            AnalyticType.Settings,
                            LocalizeUtil.localize.setNotification()
                        ).start()
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.mention,
                            WebApiUrl.getSettingsPushNotificationsMentionsUrl(),
                            isChecked
                        ).start()
                    }

                    // Unlike the other push branches, POST_COMMENT sends no analytic event.
                    NotificationSettingType.POST_COMMENT -> {
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.pushPostComment,
                            WebApiUrl.getSettingsPushNotificationsPostCommentsUrl(),
                            isChecked
                        ).start()
                    }
                    else -> {
                    }
                }
            }
        }

        // Email uses the same press check but has no permission gate; CHAT hides this row and
        // falls to else.
        switchEmail.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView?.isPressed == true) {
                // MESSAGE goes through the inbox email action plus an analytic event; every other
                // handled type sends only an UpdateSettingsAction with its email setting type and
                // URL.
                when (type) {
                    NotificationSettingType.MESSAGE -> {
                        UpdateInboxEmailAction(isChecked).start()

                        AnalyticAction(
                            AnalyticType.Settings,
                            LocalizeUtil.localize.setEmaiNotification()
                        ).start()
                    }

                    NotificationSettingType.COMMENT -> UpdateSettingsAction(
                        UpdateSettingsAction.SettingType.emailComment,
                        WebApiUrl.getSettingsEmailNotificationsCommentsUrl(),
                        isChecked
                    ).start()
                    NotificationSettingType.REACTION -> UpdateSettingsAction(
                        UpdateSettingsAction.SettingType.emailReaction,
                        WebApiUrl.getSettingsEmailNotificationsReactionsUrl(),
                        isChecked
                    ).start()
                    NotificationSettingType.MENTION_TAG -> UpdateSettingsAction(
                        UpdateSettingsAction.SettingType.emailMention,
                        WebApiUrl.getSettingsEmailNotificationsMentionsUrl(),
                        isChecked
                    ).start()

                    NotificationSettingType.POST -> UpdateSettingsAction(
                        UpdateSettingsAction.SettingType.emailPost,
                        WebApiUrl.getSettingsEmailNotificationsPostsUrl(),
                        isChecked
                    ).start()

                    NotificationSettingType.POST_COMMENT -> {
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.emailPostComment,
                            WebApiUrl.getSettingsEmailNotificationsPostCommentsUrl(),
                            isChecked
                        ).start()
                    }
                    else -> {
                    }
                }
            }
        }

        // Only the four types that keep the in-app row are handled; each sends its in-app setting
        // type and URL with the new state.
        switchInApp.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView?.isPressed == true) {
                when (type) {
                    NotificationSettingType.COMMENT -> {
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.inAppComment,
                            WebApiUrl.getSettingsInAppNotificationsCommentsUrl(),
                            isChecked
                        ).start()
                    }
                    NotificationSettingType.REACTION -> {
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.inAppReaction,
                            WebApiUrl.getSettingsInAppNotificationsReactionsUrl(),
                            isChecked
                        ).start()
                    }
                    NotificationSettingType.MENTION_TAG -> {
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.inAppMention,
                            WebApiUrl.getSettingsInAppNotificationsMentionsUrl(),
                            isChecked
                        ).start()
                    }

                    NotificationSettingType.POST_COMMENT -> {
                        UpdateSettingsAction(
                            UpdateSettingsAction.SettingType.inAppPostComment,
                            WebApiUrl.getSettingsInAppNotificationsPostCommentsUrl(),
                            isChecked
                        ).start()
                    }
                    else -> {
                    }
                }
            }
        }
        // closeAction is nullable; when it is unset, the back button does nothing.
        backHeaderView.setBackAction { closeAction?.call() }
    }
    //endregion
}
