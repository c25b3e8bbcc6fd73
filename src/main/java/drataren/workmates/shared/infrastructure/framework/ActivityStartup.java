/*
 * Runs a one-time, synchronized set-up of the process, then routes once the first login value and
 * the first privacy value have both arrived, or after five seconds or an error. The set-up fills
 * static fields other screens read (device id, user agent, push token) and subscribes for the life
 * of the process to login, which saves the token and registers the device, and to logout, which
 * removes it and refills the store registries. The public static methods restart the launcher,
 * sign in, or start sign-up or a confirm-logout; _isInitialize decides whether they open their
 * screen directly or go through the launcher.
 */
package drataren.workmates.shared.infrastructure.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.framework.StoreConfig;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.Config;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.R;
import drataren.workmates.account.action.ConfirmLogoutAction;
import drataren.workmates.account.action.ProcessDeviceTokenAction;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.company.ui.PrivacyPolicyActivity;
import drataren.workmates.dashboard.store.TaskWidgetStore;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.inbox.action.GetInboxTokenAction;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.kotlin.auth.action.SyncTerminologyAction;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.employee.action.SyncEmployeeSegmentation;
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.kudos.store.KudosStore;
import drataren.workmates.kotlin.org.action.SyncOrgAction;
import drataren.workmates.kotlin.org.store.OrganizationStore;
import drataren.workmates.kotlin.page.store.PageStore;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.store.PresenceStore;
import drataren.workmates.kotlin.timeClock.store.TimeClockStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.store.PeopleLeaveStore;
import drataren.workmates.people.store.PeopleManagerStore;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.TenantStore;
import drataren.workmates.shared.communication.PubnubApp;
import drataren.workmates.shared.store.GiphyStore;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.GsonUTCDateAdapter;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.checkin.store.LocationStore;
import drataren.workmates.social.felling.store.FeelingStore;
import drataren.workmates.social.socialPost.store.ArticleStore;
import drataren.workmates.social.store.external.ExternalSocialStore;
import drataren.workmates.social.timeline.store.AttachmentStore;
import drataren.workmates.social.timeline.store.CompanyEventStore;
import drataren.workmates.social.timeline.store.ReactionStore;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.task.taskList.store.TaskApplicationStore;
import drataren.workmates.timeOff.store.TimeOffStore;
import drataren.workmates.wallet.store.RewardBrandsStore;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The launcher. It initializes the process once (helpers, storage folders, stores, server root),
 * then opens the introduction when signed out or home when signed in.
 */
public class ActivityStartup extends Activity {
    /**
     * One preferences file holds both the device id (uniqueId) and the saved session token
     * (apiToken).
     */
    private static final String PREFERENCES = "wm_api_token";
    /**
     * Static, so it outlives the activity: later launches in the same process skip set-up, and the
     * entry points below read it.
     */
    private static boolean _isInitialize;
    /**
     * Carries a sign-up token across a launcher restart; _route uses it once and clears it.
     */
    private static String _signUpToken;

    /**
     * Generated on the first run and read back from preferences on later ones.
     */
    public static String appIdentifierId;
    public static String userAgent;
    /**
     * Null until the Firebase token request succeeds; device registration waits for it.
     */
    public static String pushToken;
    public static String currentLanguageCode;
    /**
     * Set by GateWayActivity for a post link that arrives before startup; home opens the post.
     */
    public static String postId;
    public static boolean isGotoWeb;
    /**
     * Kept so onDestroy can stop a route that has not fired yet.
     */
    private Subscription _routeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher shows only the logo while the session loads.
        setContentView(R.layout.empty_activity);
        ((ImageView) findViewById(R.id.imgIcon)).setImageResource(R.drawable.introduction_logo);

        // Runs before the routing streams are subscribed to, so the stores and folders are set up
        // first.
        _initialize(getApplication());

        // The session and settings files load in the background: the first login value tells
        // signed in or not, the first policy value that the settings are there (home's tabs read them).
        _routeSubscription = Observable.zip(AuthenticationStore.instance.login.first(), SettingStore.instance.obsPrivacy.first(), (model, policy) -> model)
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> _route(), error -> _route());
    }

    @Override
    protected void onDestroy() {
        // Stops _route from running for an activity that is already gone, such as one left during
        // the five-second wait.
        _routeSubscription.unsubscribe();
        super.onDestroy();
    }

    private void _route() {
        // A pending sign-up beats the saved session; the field is cleared before the screens open
        // so a later launch won't repeat it.
        if (!StringHelper.isEmpty(_signUpToken)) {
            String token = _signUpToken;
            _signUpToken = null;
            IntroductionActivity.startActivity(this, true);
            // Started after the introduction, so it sits on top and going back returns to the
            // introduction.
            PrivacyPolicyActivity.startActivity(this, token);
        } else if (AuthenticationStore.isAuthenticated() && !AuthenticationStore.isConfirmLogout()) {
            // Signed in without a pending confirm-logout: home opens as a returning sign-in, not a
            // first one.
            loginToApp(this, false);
        } else {
            IntroductionActivity.startActivity(this, true);
        }
        // Every branch finishes, so the launcher does not stay in the back stack.
        finish();
    }

    private static synchronized void _initialize(Application application) {
        if (_isInitialize) return;

        UIHelper.initialize(application);
        FileHelper.initialize(application);
        drataren.workmates.kotlin.share.helper.SQLiteHelper.INSTANCE.create(application);

        File root = application.getFilesDir();
        // Each storage folder sits in the app's private files directory and is created when
        // missing.
        Config.diskStorageDirectory = _folder(root, "redux");
        StoreConfig.INSTANCE.setFileDir(_folder(root, "files"));
        StoreConfig.INSTANCE.setStoreDir(_folder(root, "stores"));
        StoreConfig.INSTANCE.setDateSerializer(new GsonUTCDateAdapter());
        // Set after the folders and the date serializer, so the store configuration is complete
        // when it turns true.
        StoreConfig.INSTANCE.setInitialize(true);
        drataren.android.common.Config.isInit = true;

        _registerStores();
        // The lookup loads the settings file again; done now, before anything changes the settings.
        Config.get(SettingStore.class);

        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        appIdentifierId = preferences.getString("uniqueId", null);
        // The first run has no id yet: a random UUID is made and saved; later runs read it back.
        if (StringHelper.isEmpty(appIdentifierId)) {
            appIdentifierId = UUID.randomUUID().toString();
            preferences.edit().putString("uniqueId", appIdentifierId).apply();
        }
        // Built from the app version and the device's Android release and model.
        userAgent = "Workmates/3.74.1 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";

        PassCodeSettingHelper.init(application);
        // The server root follows the Kotlin settings store's US-server flag.
        ConfigHelper.INSTANCE.updateConfigServer(drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().isUSServer());

        // Every sign-in path ends in AuthenticationStore.login: the token goes where the Kotlin
        // code and the push service read it.
        AuthenticationStore.instance.login.subscribe(model -> _saveSession(application, model), LogHelper.INSTANCE::error);
        // These subscriptions last for the process; _isInitialize keeps them from being added
        // twice.
        AuthenticationStore.instance.logOut.subscribe(b -> {
            // The saved token is removed on every logout signal, before either branch runs.
            application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove("apiToken").apply();
            if (AuthenticationStore.isAuthenticated()) {
                // ForceLogoutAction only signals: the session ends here, which signals again.
                AuthenticationStore.processLogOut();
            } else {
                // Signing out cleared every store registration (StoreFactory.clear) and left the
                // settings store not ready: the lookup loads it again.
                _registerStores();
                // Same order as at set-up: registrations first, then the settings lookup.
                Config.get(SettingStore.class);
            }
        }, LogHelper.INSTANCE::error);

        // Asked for last; its answer may arrive later and then registers the device if a session
        // token exists.
        _fetchPushToken();
        // Set only at the end: if a step above throws, the next call runs set-up again.
        _isInitialize = true;
    }

    private static String _folder(File root, String name) {
        File folder = new File(root, name);
        // The result is ignored: an existing folder is fine.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    private static void _registerStores() {
        // Java stores go to the redux Config, the Kotlin ones below to StoreFactory; both lists
        // are refilled at set-up and after each sign-out.
        Config.register(InAppNotificationStore.class, InAppNotificationStore::new, false);
        Config.register(drataren.workmates.analytic.store.AnalyticStore.class, drataren.workmates.analytic.store.AnalyticStore::new, false);
        Config.register(CalendarStore.class, CalendarStore::new, false);
        Config.register(TaskWidgetStore.class, TaskWidgetStore::new, false);
        Config.register(FavoriteStore.class, FavoriteStore::new, false);
        Config.register(GroupStore.class, GroupStore::new, false);
        Config.register(HomeStore.class, HomeStore::new, false);
        Config.register(MessageStore.class, MessageStore::new, false);
        Config.register(ThreadStore.class, ThreadStore::new, false);
        Config.register(drataren.workmates.kudos.store.KudosStore.class, drataren.workmates.kudos.store.KudosStore::new, false);
        Config.register(NotificationStore.class, NotificationStore::new, false);
        Config.register(PeopleLeaveStore.class, PeopleLeaveStore::new, false);
        Config.register(PeopleManagerStore.class, PeopleManagerStore::new, false);
        Config.register(PeopleStore.class, PeopleStore::new, false);
        Config.register(TempPeopleStore.class, TempPeopleStore::new, false);
        Config.register(drataren.workmates.recruit.store.RecruitStore.class, drataren.workmates.recruit.store.RecruitStore::new, false);
        // Registered with the existing singleton instead of a new instance, so a lookup gives the
        // same object whose obsPrivacy the routing reads.
        Config.register(SettingStore.class, () -> SettingStore.instance, false);
        Config.register(TenantStore.class, TenantStore::new, false);
        Config.register(GiphyStore.class, GiphyStore::new, false);
        Config.register(LocationStore.class, LocationStore::new, false);
        Config.register(FeelingStore.class, FeelingStore::new, false);
        Config.register(ArticleStore.class, ArticleStore::new, false);
        Config.register(ExternalSocialStore.class, ExternalSocialStore::new, false);
        Config.register(AttachmentStore.class, AttachmentStore::new, false);
        Config.register(CompanyEventStore.class, CompanyEventStore::new, false);
        Config.register(ReactionStore.class, ReactionStore::new, false);
        Config.register(SocialStore.class, SocialStore::new, false);
        Config.register(TaskApplicationStore.class, TaskApplicationStore::new, false);
        Config.register(drataren.workmates.task.taskList.store.TaskStore.class, drataren.workmates.task.taskList.store.TaskStore::new, false);
        Config.register(TimeOffStore.class, TimeOffStore::new, false);
        Config.register(RewardBrandsStore.class, RewardBrandsStore::new, false);
        Config.register(drataren.workmates.wallet.store.WalletStore.class, drataren.workmates.wallet.store.WalletStore::new, false);

        drataren.android.framework.database.store.StoreFactory factory = drataren.android.framework.database.store.StoreFactory.INSTANCE;
        factory.register(drataren.workmates.kotlin.analytic.store.AnalyticStore.class, drataren.workmates.kotlin.analytic.store.AnalyticStore::new, false);
        factory.register(ChannelStore.class, ChannelStore::new, false);
        factory.register(EmployeeStore.class, EmployeeStore::new, false);
        factory.register(FeedStore.class, FeedStore::new, false);
        factory.register(drataren.workmates.kotlin.home.store.HomeStore.class, drataren.workmates.kotlin.home.store.HomeStore::new, false);
        factory.register(KudosStore.class, KudosStore::new, false);
        factory.register(OrganizationStore.class, OrganizationStore::new, false);
        factory.register(PageStore.class, PageStore::new, false);
        factory.register(drataren.workmates.kotlin.recruit.store.RecruitStore.class, drataren.workmates.kotlin.recruit.store.RecruitStore::new, false);
        factory.register(PresenceStore.class, PresenceStore::new, false);
        factory.register(drataren.workmates.kotlin.task.store.TaskStore.class, drataren.workmates.kotlin.task.store.TaskStore::new, false);
        factory.register(TimeClockStore.class, TimeClockStore::new, false);
        factory.register(drataren.workmates.kotlin.wallet.store.WalletStore.class, drataren.workmates.kotlin.wallet.store.WalletStore::new, false);
    }

    private static void _saveSession(Context context, AuthenticationModel model) {
        // Nothing is saved and no device registration runs for a model without a user or with an
        // empty token.
        if (model == null || model.user == null || StringHelper.isEmpty(model.apiToken)) return;

        AuthStore authStore = AuthStore.Companion.getInstance();
        // Rebuilt only when the token changes or no employee is set yet, so repeated login values
        // with the same token leave the Kotlin session as it is.
        if (!StringHelper.equals(authStore.getApiToken(), model.apiToken) || authStore.getEmployee() == null) authStore.setInfo(model.apiToken, drataren.workmates.kotlin.employee.store.EmployeeHelper.INSTANCE.getEmployee(model.user));
        // The current user id is updated separately, and only when it differs.
        if (!StringHelper.equals(authStore.getUserId(), model.user.getId())) authStore.setCurrentUserId(model.user.getId());
        // Saved under the same key the logout handler removes.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("apiToken", model.apiToken).apply();
        _registerDevice(model.apiToken);
    }

    private static void _registerDevice(String apiToken) {
        // Needs both tokens: whichever arrives last, the session through _saveSession or the push
        // token through _fetchPushToken, triggers the registration.
        if (StringHelper.isEmpty(apiToken) || StringHelper.isEmpty(pushToken)) return;
        // Registers under this install's appIdentifierId with the push token and the current
        // country-language value.
        new ProcessDeviceTokenAction(apiToken, appIdentifierId, pushToken, ShareHelper.INSTANCE.getCountryLanguage(), true).start();
    }

    private static void _fetchPushToken() {
        try {
            // The listener runs only on success, so a failed request leaves pushToken null.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                pushToken = token;
                // Uses the session token current when the push token arrives; without one,
                // _registerDevice does nothing.
                _registerDevice(AuthenticationStore.getApiToken());
            });
        } catch (Throwable ex) {
            // Without a Firebase configuration there is no push token; the app runs without push.
            LogHelper.INSTANCE.error(ex);
        }
    }

    //region public
    public static boolean isInitialize() {
        return _isInitialize;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActivityStartup.class);
        // CLEAR_TASK with NEW_TASK empties the task, so the launcher starts with no screen under
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Also runs when Android brings back a screen of a process that has just been started anew:
     * then no activity is current yet, and the application context starts the launcher.
     */
    public static void restartApp() {
        // The activity in front, if any, starts the launcher itself.
        Activity activity = ApplicationState.getCurrentActivity();
        if (activity != null)
            startActivity(activity);
        else
            ApplicationState.onAppCreate.first().subscribe(app -> startActivity(app), LogHelper.INSTANCE::error);
    }

    /**
     * Runs before home opens after sign-in: connects the inbox with the session's token, loads
     * the company's terminology, the people directory (the People tab only reads it) and the
     * user's channels (the feed's post bar, the post menu and More read them).
     */
    public static void runDefaultAction(Activity activity) {
        // Takes the session token at call time, so it runs after sign-in.
        new GetInboxTokenAction(AuthenticationStore.getApiToken()).start();
        // The user's presence: online to the others, and who of them is online.
        PubnubApp.start(AuthenticationStore.getUserId(), AuthenticationStore.getUserId());
        new SyncTerminologyAction().start();
        new SyncOrgAction().start();
        new SyncEmployeesAction().start();
        new SyncEmployeeSegmentation().start();
        new SyncMyChannelAction().start();
    }

    public static void loginToApp(Activity activity, boolean isFirstLogin) {
        runDefaultAction(activity);
        // isFirstLogin goes to home unchanged; the launcher's _route always passes false.
        HomeActivity.startActivity(activity, true, isFirstLogin);
    }

    public static void startSignUpActivity(Context context, String signUpToken) {
        // Stored first so a launcher restart finds it in _route.
        _signUpToken = signUpToken;
        // Only an initialised process with an Activity context opens the policy screen directly.
        if (_isInitialize && context instanceof Activity) {
            // Cleared here so the next launch does not open the policy screen again.
            _signUpToken = null;
            PrivacyPolicyActivity.startActivity((Activity) context, signUpToken);
        } else {
            startActivity(context);
        }
    }

    /**
     * The link is kept as a pending confirm-logout; the introduction hands it to RoutingActivity,
     * which signs out and handles it.
     */
    public static void startActivityWithConfirmLogout(Context context, Uri uri) {
        // Started before either screen opens; _route then sees the pending confirm-logout and
        // opens the introduction instead of home.
        new ConfirmLogoutAction(AuthenticationStore.ConfirmLogoutType.CHANGE_PASSWORD, uri).start();
        // An initialised process opens the introduction directly; otherwise the launcher runs its
        // set-up first.
        if (_isInitialize)
            IntroductionActivity.startActivity(context, true);
        else
            startActivity(context);
    }
    //endregion
}
