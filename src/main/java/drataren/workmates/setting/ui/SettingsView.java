/*
 * Drives the settings screen: the constructor looks up the row and switch views and wires their
 * listeners, then the base DataView feeds it the combined settings and inbox-setting streams. Each
 * emission goes through onDataChanging, which rebuilds the push, email and in-app models, sets the
 * switches and row subtexts, and shows or hides sections by tenant and chat availability. Row taps
 * open a notification-setting screen prefilled from the models that the last emission stored in
 * fields. Taps before the first emission do nothing. Switch taps dispatch an analytics action and
 * an UpdateSettingsAction, while the task schedule line is built from a time string and a day
 * bitmask.
 */
package drataren.workmates.setting.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.setting.model.NotificationSettingType;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.InboxSettingModel;
import drataren.workmates.setting.models.NewEmailSettingsModel;
import drataren.workmates.setting.models.NewInAppSettingsModel;
import drataren.workmates.setting.models.NewPushSettingsModel;
import drataren.workmates.setting.models.SettingUIModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.setting.store.actions.SyncInboxSettingAction;
import drataren.workmates.setting.store.actions.UpdateSettingsAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

/**
 * Shared state lives in the model fields: onDataChanging writes them and the click handlers wired
 * in _initEvents read them, so handlers see whatever the latest emission left.
 */
public class SettingsView extends DataView<SettingUIModel> {

    /**
     * Rebuilt from scratch on every emission, so values from an earlier emission never linger in
     * these three models.
     */
    private NewPushSettingsModel _pushModel;
    private NewEmailSettingsModel _emailModel;
    private NewInAppSettingsModel _inAppModel;

    /**
     * Captured once at construction; the same singleton also backs the data source and the
     * chat-enabled check.
     */
    private final SettingStore _settingStore;
    /**
     * Stays null until the first complete emission, and _openNotificationSetting and the schedule
     * click use that null as their "no data yet" guard.
     */
    private SettingsModel _settingsModel;
    private InboxSettingModel _inboxSettingModel;
    private final View _container;
    private final NotificationSettingView _commentView;
    private final NotificationSettingView _reactionView;
    private final NotificationSettingView _chatUpdateView;
    private final NotificationSettingView _mentionTagView;
    private final NotificationSettingView _postCommentView;
    private final NotificationSettingView _missedMessageView;
    private final View _separateChat;
    private final View _notificationView;
    private final TextView _txtNotification;
    private final View _scheduleContentView;
    private final SwitchCompat _switchDaily;
    private final SwitchCompat _switchWeekly;
    private final SwitchCompat _switchNewTask;
    private final SwitchCompat _switchDueSoon;

    private final SwitchCompat _switchAppSound;
    private final View _taskNotificationView;
    private final TextView _txtScheduleText;
    private final SwitchCompat _switchTaskStatus;
    private final TextView _txtApi;
    private final TextView _txtSchedule;
    private final TextView _txtAppVersion;
    private final TextView _txtEmailDigest;
    private final View _emailDigestView;
    private final View _separateMention;
    private final View _separateComment;
    private final View _separateMessage;
    private final View _scheduleView;
    private final View _separateReaction;
    private final TextView _txtTaskNotification;

    /**
     * The container must hold every id looked up below, because the fields are final and later
     * code dereferences them without checks.
     */
    public SettingsView(View container) {
        _settingStore = SettingStore.instance;
        _container = container;

        _commentView = container.findViewById(R.id.commentView);
        _scheduleView = container.findViewById(R.id.scheduleView);
        _reactionView = container.findViewById(R.id.reactionView);
        _chatUpdateView = container.findViewById(R.id.chatUpdateView);
        _mentionTagView = container.findViewById(R.id.mentionTagView);
        _postCommentView = container.findViewById(R.id.postCommentView);
        _missedMessageView = container.findViewById(R.id.missedMessageView);

        _switchDaily = container.findViewById(R.id.switchDaily);
        _switchWeekly = container.findViewById(R.id.switchWeekly);

        _switchNewTask = container.findViewById(R.id.switchNewTask);
        _switchDueSoon = container.findViewById(R.id.switchDueSoon);
        _switchAppSound = container.findViewById(R.id.switchAppSound);
        _txtScheduleText = container.findViewById(R.id.txtScheduleText);
        _switchTaskStatus = container.findViewById(R.id.switchTaskStatus);
        _txtApi = container.findViewById(R.id.txtApi);
        _txtSchedule = container.findViewById(R.id.txtSchedule);
        _separateChat = container.findViewById(R.id.separateChat);

        _txtAppVersion = container.findViewById(R.id.txtAppVersion);
        _txtEmailDigest = container.findViewById(R.id.txtEmailDigest);
        _txtNotification = container.findViewById(R.id.txtNotification);
        _emailDigestView = container.findViewById(R.id.emailDigestView);
        _separateMention = container.findViewById(R.id.separateMention);
        _separateComment = container.findViewById(R.id.separateComment);
        _separateMessage = container.findViewById(R.id.separateMessage);
        _notificationView = container.findViewById(R.id.notificationView);
        _separateReaction = container.findViewById(R.id.separateReaction);
        _txtTaskNotification = container.findViewById(R.id.txtTaskNotification);
        _scheduleContentView = container.findViewById(R.id.scheduleContentView);
        _taskNotificationView = container.findViewById(R.id.taskNotificationView);

        // Listeners are attached before any data exists; they rely on the null guards on
        // _settingsModel rather than on call order.
        _initEvents();

        // daysMap is final and must be filled here before any schedule text is built in
        // onDataChanging.
        daysMap = getDaysMap();

        // The API label is hidden yet still given its text, so making it visible later needs no
        // extra lookup.
        UIHelper.setVisibility(_txtApi, false);
        _txtApi.setText(ConfigHelper.INSTANCE.getApiUrl());
        _txtAppVersion.setText(String.format("HRC %s (%s)", "3.74.1", Integer.valueOf(679)));
    }

    @Override
    protected ActionBase onSyncData() {
        // The profile and inbox syncs are started directly, while the settings fetch is returned
        // to DataView instead of being started here.
        new SyncProfileAction(AuthenticationStore.getUserId()).start();
        new SyncInboxSettingAction().start();
        return new GetSettingsAction();
    }

    @Override
    protected Observable<SettingUIModel> createDataSource() {
        // combineLatest emits nothing until both the settings stream and the inbox stream have
        // produced a value, then emits again whenever either one changes.
        return Observable.combineLatest(_settingStore.settingModel(false), _settingStore.inboxSetting, SettingUIModel::new);
    }

    @Override
    protected void onDataChanging(SettingUIModel data) {
        // An emission with either half missing is dropped whole, which leaves the previous models
        // and views as they were.
        if (data == null || data.settingsModel == null || data.inboxSettingModel == null) {
            return;
        }

        this._pushModel = new NewPushSettingsModel();
        this._emailModel = new NewEmailSettingsModel();
        this._inAppModel = new NewInAppSettingsModel();

        // System-level notification permission masks every push flag shown in the row subtexts
        // below, but the click handlers send the raw push values.
        boolean areNotificationsEnabled = ShareHelper.INSTANCE.areNotificationsEnabled(_container.getContext());
        // The push, email and in-app flags come from a second, Kotlin-side SettingStore rather
        // than from data.settingsModel; a missing section leaves that model at its freshly
        // constructed defaults.
        SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance()
                .getSettingModel();
        if (settingModel != null) {
            if (settingModel.getPush() != null) {
                this._pushModel.followPostComments = settingModel.getPush().getFollowPostComments();
            }
            if (settingModel.getEmail() != null) {
                this._emailModel.posts = settingModel.getEmail().getPosts();
                this._emailModel.comments = settingModel.getEmail().getComments();
                this._emailModel.mentions = settingModel.getEmail().getMentions();
                this._emailModel.reactions = settingModel.getEmail().getReactions();
                this._emailModel.dailyDigest = settingModel.getEmail().getDailyDigest();
                this._emailModel.followPostComments = settingModel.getEmail().getFollowPostComments();
            }
            if (settingModel.getInApp() != null) {
                this._inAppModel.comments = settingModel.getInApp().getComments();
                this._inAppModel.mentions = settingModel.getInApp().getMentions();
                this._inAppModel.reactions = settingModel.getInApp().getReactions();
                this._inAppModel.followPostComments = settingModel.getInApp().getFollowPostComments();
            }
        }
        this._settingsModel = data.settingsModel;
        this._inboxSettingModel = data.inboxSettingModel;

        // The daily switch reads the Kotlin-side email model, but the weekly switch reads
        // data.settingsModel, so the two can come from different snapshots.
        _switchDaily.setChecked(_emailModel.dailyDigest);
        _switchAppSound.setChecked(_settingsModel.soundsApp);
        _switchWeekly.setChecked(_settingsModel.email.weeklyDigest);

        // These push task values are strings; Boolean.parseBoolean returns true only for "true"
        // ignoring case, so null or any other text leaves the switch off.
        _switchNewTask.setChecked(Boolean.parseBoolean(_settingsModel.push.newTasks));
        _switchDueSoon.setChecked(Boolean.parseBoolean(_settingsModel.push.dueSoonReminders));
        _switchTaskStatus.setChecked(Boolean.parseBoolean(_settingsModel.push.updatedTaskStatus));
        // Missed messages offer only an email channel, so push and in-app are always passed as
        // false.
        _missedMessageView.updateSubText(false, _inboxSettingModel != null && _inboxSettingModel.email, false);

        // Each updateSubText call takes push, email and in-app in that order; push is on only if
        // the stored flag and system notifications are both enabled.
        _commentView.updateSubText(_settingsModel.push != null && _settingsModel.push.comments && areNotificationsEnabled,
                _emailModel != null && _emailModel.comments,
                _inAppModel != null && _inAppModel.comments);

        _reactionView.updateSubText(_settingsModel.push != null && _settingsModel.push.reactions && areNotificationsEnabled,
                _emailModel != null && _emailModel.reactions,
                _inAppModel != null && _inAppModel.reactions);

        _mentionTagView.updateSubText(_settingsModel.push != null && _settingsModel.push.mentions && areNotificationsEnabled,
                _emailModel != null && _emailModel.mentions,
                _inAppModel != null && _inAppModel.mentions);

        // Followed-post comments take push from _pushModel, the Kotlin-side model, not from
        // _settingsModel.push like the rows above.
        _postCommentView.updateSubText(_pushModel != null && _pushModel.followPostComments && areNotificationsEnabled,
                _emailModel != null && _emailModel.followPostComments,
                _inAppModel != null && _inAppModel.followPostComments);

        // Chat updates are push-only and come from the inbox setting, gated by system
        // notifications like the other push values.
        _chatUpdateView.updateSubText(_inboxSettingModel != null && _inboxSettingModel.push && areNotificationsEnabled,
                false, false);

        // Post rows depend on the tenant check in SettingHelper, and chat rows depend on the
        // store's chat flag; the two are passed separately so each group can be hidden alone.
        _showNotification(SettingHelper.showPost(_settingsModel.tenant), SettingStore.instance.isChatEnabled());
        // All three task strings being null is taken to mean the account has no task settings, so
        // both task and schedule sections are hidden; any one non-null value shows the schedule,
        // with task rows still subject to the tenant check.
        if (_settingsModel.push.newTasks == null && _settingsModel.push.dueSoonReminders == null && _settingsModel.push.updatedTaskStatus == null) {
            _showTask(false);
            _showSchedule(false);
        } else {
            _showSchedule(true);
            _showTask(SettingHelper.showTask(_settingsModel.tenant));
            _txtScheduleText.setText(getNotificationSchedule(_settingsModel));
        }
    }

    /**
     * The action callback fills the channel flags into the param before the activity starts, so it
     * must not launch anything itself.
     */
    private void _openNotificationSetting(NotificationSettingType type, IAction1<DataParams> action) {
        // Clicks are ignored until onDataChanging has stored a settings model, and when
        // ShareHelper.validClick() returns false.
        if (this._settingsModel == null || !ShareHelper.INSTANCE.validClick()) {
            return;
        }

        DataParams param = new DataParams(DataParamType.NOTIFICATION_SETTING);
        param.setNotificationSettingType(type);

        // A null action still opens the screen, with only the setting type set.
        if (action != null) {
            action.call(param);
        }

        GeneralActivity.Companion.startActivity(_container.getContext(), param);
    }

    /**
     * Builds text such as "<hour>:05 <meridian>, <days>" from the due-soon time and repeat
     * bitmask; on a time that fails to parse it logs and returns null.
     */
    private String getNotificationSchedule(SettingsModel settingsModel) {
        String str = null;
        // Locale.ENGLISH keeps the "HH:mm:ss" parse independent of the device locale, so a 24-hour
        // string like "14:05:00" always yields hour 14 and minute 5.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(settingsModel.task.dueSoonReminderNotificationTime));
            // Minutes are zero-padded and followed by a space, for example 5 becomes "05 ", which
            // separates them from the meridian text that SettingHelper appends.
            str = SettingHelper.getSettingHourFormat(calendar.get(Calendar.HOUR_OF_DAY)) +
                    ":" +
                    (String.format("%02d ", calendar.get(Calendar.MINUTE))) +
                    SettingHelper.getMeridian(calendar.get(Calendar.HOUR_OF_DAY));
            // Repeated days are a bitmask: 31 = Monday to Friday, 127 = every day, 96 = weekend
            switch (settingsModel.task.dueSoonRepeatedReminderRepeatedDays) {
                case "31":
                    str = String.format("%s, %s", str, _container.getContext().getString(R.string.every_weekday));
                    break;
                case "127":
                    str = String.format("%s, %s", str, _container.getContext().getString(R.string.everyday));
                    break;
                case "96":
                    str = String.format("%s, %s", str, _container.getContext().getString(R.string.every_weekend));
                    break;
                default:
                    // Any other mask is spelled out day by day, for example "5" becomes the
                    // formatted every_date string filled with the Monday and Wednesday names from
                    // daysMap.
                    str = String.format("%s, %s", str, String.format(_container.getContext().getString(R.string.every_date), getNotificationDays(settingsModel.task.dueSoonRepeatedReminderRepeatedDays)));
                    break;
            }
        } catch (ParseException e) {
            LogHelper.INSTANCE.error(e);
        }
        return str;
    }

    /**
     * Separators follow their own rows, so a hidden group leaves no stray divider.
     */
    private void _showNotification(boolean showNotification, boolean showChat) {
        ShareHelper.INSTANCE.visibleView(_separateMessage, showChat);
        ShareHelper.INSTANCE.visibleView(_separateComment, showNotification);
        ShareHelper.INSTANCE.visibleView(_separateMention, showNotification);
        ShareHelper.INSTANCE.visibleView(_separateReaction, showNotification);
        // The chat separator sits between the two groups, so it shows only when both post and chat
        // rows are visible.
        ShareHelper.INSTANCE.visibleView(_separateChat, showNotification && showChat);

        ShareHelper.INSTANCE.visibleView(_commentView, showNotification);
        ShareHelper.INSTANCE.visibleView(_reactionView, showNotification);
        ShareHelper.INSTANCE.visibleView(_chatUpdateView, showChat);
        ShareHelper.INSTANCE.visibleView(_mentionTagView, showNotification);
        ShareHelper.INSTANCE.visibleView(_postCommentView, showNotification);
        ShareHelper.INSTANCE.visibleView(_missedMessageView, showChat);
        ShareHelper.INSTANCE.visibleView(_txtEmailDigest, showNotification);
        ShareHelper.INSTANCE.visibleView(_emailDigestView, showNotification);
        // The shared notification header stays visible while either group is shown.
        ShareHelper.INSTANCE.visibleView(_txtNotification, showNotification || showChat);
        ShareHelper.INSTANCE.visibleView(_notificationView, showNotification || showChat);
    }

    /**
     * Maps each single-bit value of the repeat mask, as a decimal string, to a short day name; it
     * is read only by getNotificationDays.
     */
    private final HashMap<String, String> daysMap;

    /**
     * Bit 1 maps to Monday and each doubling to the next day, ending at 64 for Sunday;
     * LinkedHashMap keeps that insertion order.
     */
    private LinkedHashMap<String, String> getDaysMap() {
        Calendar calendar = Calendar.getInstance();
        // Moving the calendar to Monday of the current week and then adding one day at a time
        // gives seven consecutive days, each formatted with the short "EEE" pattern.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        LinkedHashMap<String, String> daysMap = new LinkedHashMap<String, String>();
        daysMap.put("1", DateHelper.INSTANCE.format(calendar.getTime(), "EEE"));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        daysMap.put("2", DateHelper.INSTANCE.format(calendar.getTime(), "EEE"));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        daysMap.put("4", DateHelper.INSTANCE.format(calendar.getTime(), "EEE"));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        daysMap.put("8", DateHelper.INSTANCE.format(calendar.getTime(), "EEE"));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        daysMap.put("16", DateHelper.INSTANCE.format(calendar.getTime(), "EEE"));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        daysMap.put("32", DateHelper.INSTANCE.format(calendar.getTime(), "EEE"));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        daysMap.put("64", DateHelper.INSTANCE.format(calendar.getTime(), "EEE"));

        return daysMap;
    }

    /**
     * Joins the names of the set bits with commas and no spaces; the index i only keeps the comma
     * off the first entry.
     */
    private String getNotificationDays(String value) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        // A bit above 64 has no key in daysMap, so its lookup returns null.
        for (int day : getSelectedDay(Integer.parseInt(value))) {
            if (i == 0) {
                builder.append(daysMap.get(String.valueOf(day)));
            } else {
                builder.append(",").append(daysMap.get(String.valueOf(day)));
            }
            i++;
        }
        return builder.toString();
    }

    // Splits a day bitmask into its single-bit values, lowest first
    private Set<Integer> getSelectedDay(int value) {
        // Insertion order is preserved, so the names come out Monday first whatever order the bits
        // appear in.
        LinkedHashSet<Integer> linkedHashSet = new LinkedHashSet<>();
        // Trace for 5: bit 1 is odd, so 1 is added and 5 becomes 4, then 2; 2 is even and becomes
        // 1; 1 is odd, so 4 (2 to the power 2) is added and the loop ends, giving {1, 4}.
        double i = 0.0;
        while (value > 0) {
            // Zero or a negative value skips the loop and yields an empty set, which produces an
            // empty day list.
            if (value % 2 == 1) {
                linkedHashSet.add((int) Math.pow(2.0, i));
                value--;
            }
            value /= 2;
            i += 1.0;
        }
        return linkedHashSet;
    }

    /**
     * The schedule header and its content toggle together, so neither is left showing alone.
     */
    private void _showSchedule(boolean isShow) {
        ShareHelper.INSTANCE.visibleView(_txtSchedule, isShow);
        ShareHelper.INSTANCE.visibleView(_scheduleContentView, isShow);
    }

    /**
     * The task header and the task switches toggle as one unit.
     */
    private void _showTask(boolean isShow) {
        ShareHelper.INSTANCE.visibleView(_txtTaskNotification, isShow);
        ShareHelper.INSTANCE.visibleView(_taskNotificationView, isShow);
    }

    private void _initEvents() {
        // Each row passes the current channel flags from the models, so the opened screen starts
        // from the state the user sees, apart from the system-notification mask.
        _commentView.setOnClickListener(v -> this._openNotificationSetting(NotificationSettingType.COMMENT, param -> {
            param.setEmail(_emailModel != null && _emailModel.comments);
            param.setInApp(_inAppModel != null && _inAppModel.comments);
            param.setPush(_settingsModel.push != null && _settingsModel.push.comments);
        }));

        _reactionView.setOnClickListener(v -> this._openNotificationSetting(NotificationSettingType.REACTION, param -> {
            param.setEmail(_emailModel != null && _emailModel.reactions);
            param.setInApp(_inAppModel != null && _inAppModel.reactions);
            param.setPush(_settingsModel.push != null && _settingsModel.push.reactions);
        }));

        _mentionTagView.setOnClickListener(v -> this._openNotificationSetting(NotificationSettingType.MENTION_TAG, param -> {
            param.setEmail(_emailModel != null && _emailModel.mentions);
            param.setInApp(_inAppModel != null && _inAppModel.mentions);
            param.setPush(_settingsModel.push != null && _settingsModel.push.mentions);
        }));

        // Followed-post comments read push from _pushModel, which matches the subtext set in
        // onDataChanging.
        _postCommentView.setOnClickListener(v -> this._openNotificationSetting(NotificationSettingType.POST_COMMENT, param -> {
            param.setPush(_pushModel != null && _pushModel.followPostComments);
            param.setEmail(_emailModel != null && _emailModel.followPostComments);
            param.setInApp(_inAppModel != null && _inAppModel.followPostComments);
        }));

        // Chat and missed-message rows read only the inbox setting and set a single channel each.
        _chatUpdateView.setOnClickListener(v -> this._openNotificationSetting(NotificationSettingType.CHAT, param -> {
            param.setPush(_inboxSettingModel != null && _inboxSettingModel.push);
        }));

        _missedMessageView.setOnClickListener(v -> this._openNotificationSetting(NotificationSettingType.MESSAGE, param -> {
            param.setEmail(_inboxSettingModel != null && _inboxSettingModel.email);
        }));

        // This handler has its own null check because it bypasses _openNotificationSetting and
        // opens the time picker with the task model.
        _scheduleView.setOnClickListener(v -> {
            if (_settingsModel != null) {
                SettingTimeActivity.startActivity(v.getContext(), _settingsModel.task);
            }
        });

        // isPressed is false while onDataChanging calls setChecked, so only a user's touch sends
        // an update; without this check every data emission would trigger a server update.
        _switchDaily.setOnCheckedChangeListener((v, isChecked) -> {
            if (v != null && v.isPressed()) {
                new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setEmaiNotification()).start();
                new UpdateSettingsAction(UpdateSettingsAction.SettingType.dailyDigest, WebApiUrl.getSettingsEmailNotificationsDailyDigestUrl(), isChecked).start();
            }
        });

        _switchWeekly.setOnCheckedChangeListener((v, isChecked) -> {
            if (v != null && v.isPressed()) {
                new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setEmaiNotification()).start();
                new UpdateSettingsAction(UpdateSettingsAction.SettingType.weeklyDigest, WebApiUrl.getSettingsEmailNotificationsWeeklyDigestUrl(), isChecked).start();
            }
        });

        _switchDueSoon.setOnCheckedChangeListener((v, isChecked) -> {
            if (v != null && v.isPressed()) {
                new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                new UpdateSettingsAction(UpdateSettingsAction.SettingType.dueReminder, WebApiUrl.getSettingsDueSoonReminders(), isChecked).start();
            }
        });

        _switchNewTask.setOnCheckedChangeListener((v, isChecked) -> {
            if (v != null && v.isPressed()) {
                new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                new UpdateSettingsAction(UpdateSettingsAction.SettingType.newTask, WebApiUrl.getSettingsNewTasks(), isChecked).start();
            }
        });

        _switchAppSound.setOnCheckedChangeListener((v, isChecked) -> {
            if (v != null && v.isPressed()) {
                new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setSound()).start();
                // Sound is passed a null URL.
                new UpdateSettingsAction(UpdateSettingsAction.SettingType.sound, null, isChecked).start();
            }
        });

        _switchTaskStatus.setOnCheckedChangeListener((v, isChecked) -> {
            if (v != null && v.isPressed()) {
                new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                new UpdateSettingsAction(UpdateSettingsAction.SettingType.updateTaskStatus, WebApiUrl.getSettingsUpdateTaskStatus(), isChecked).start();
            }
        });
    }
}
