/*
 * Tests the app's start flows under Robolectric against a StandInServer: launcher start, sign-in
 * by dialog and by two-step code, saved session and sign-out, presence, home widgets, and deep
 * links and pushes. start() is the shared entry point. It signs out any session left over,
 * registers the default server answers, clears queued screen starts, and launches ActivityStartup
 * until IntroductionActivity opens. Tests then override answers and drive the screens. They read
 * results through started(), which consumes the app's queue of started intents, and through text()
 * on views. The server and the last introduction's controller are static and reused across tests.
 */
package drataren.workmates.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import drataren.android.framework.helper.JsonHelper;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.action.EmailLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.company.ui.PrivacyPolicyActivity;
import drataren.workmates.home.ui.BottomBarView;
import drataren.workmates.home.ui.GateWayActivity;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.home.ui.NewHomeWidgetView;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.kotlin.auth.model.VerificationParam;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.auth.ui.SetPasswordActivity;
import drataren.workmates.kotlin.auth.ui.VerificationActivity;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.FeedUIModel;
import drataren.workmates.kotlin.feed.ui.activity.AnnouncementActivity;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.share.view.VerificationInputView;
import drataren.workmates.kotlin.share.activity.AppLinkActivity;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.infrastructure.framework.GcmActivity;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.timeline.ui.list.PostActionDialog;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start part's jobs: from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The settings answer with the workmates feature off; start() registers it as the default.
     */
    private static final String SETTINGS = "{\"tenant\":{\"applicationSettings\":{\"isWorkmatesEnabled\":false}}}";
    /**
     * The settings answer with the workmates feature on; tests register it after start() to
     * replace the default.
     */
    private static final String WORKMATES = "{\"tenant\":{\"applicationSettings\":{\"isWorkmatesEnabled\":true}}}";
    /**
     * Created lazily by the first start() and reused by all later tests.
     */
    private static StandInServer server;
    /** The introduction the last start opened. */
    private static ActivityController<IntroductionActivity> introduction;

    /**
     * An empty email must not reach the server. The test compares the count of sign-in requests
     * before and after the attempt.
     */
    @Test
    public void signInWithEmailAndPasswordOpensHome() throws Exception {
        Activity intro = start();
        Dialog dialog = openLoginDialog(intro);
        long logins = logins();
        login(dialog, "", "secret");
        assertEquals(logins, logins());

        login(dialog, "ann@acme.com", "secret");
        Intent home = started(HomeActivity.class);
        // The body is compared as exact JSON, so field order and the appended androidAppId are
        // part of what is checked.
        assertEquals("{\"email\":\"ann@acme.com\",\"password\":\"secret\",\"androidAppId\":\"drataren.workmates\"}", server.last("POST", "Account/Login").body);
        assertEquals("T1", server.last("GET", "employee/me").header("Mobile_AuthToken"));
        // Each reader finds the token: the session, the Kotlin store and the push service's preference.
        assertEquals("T1", AuthenticationStore.getApiToken());
        assertEquals("T1", AuthStore.Companion.getInstance().getApiToken());
        assertEquals("T1", preference());
        // The People tab only reads the directory: the sign-in loads it.
        waitFor(() -> server.last("GET", "employee") != null && server.last("GET", "employee/segmentation/visible-employees") != null);
        // The bar's labels are read in order, each followed by "|", so the five tabs appear as
        // "Tasks|Feed|Inbox|People|More|".
        assertTrue(text(Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.bottomBarView))
                .contains("Tasks|Feed|Inbox|People|More|"));
    }

    /**
     * The 400 answer is registered before the dialog opens, so the first sign-in gets it.
     */
    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        Activity intro = start();
        server.answer("POST", "Account/Login", 400, "{\"error\":\"InvalidCredentials\"}");
        Dialog dialog = openLoginDialog(intro);
        login(dialog, "ann@acme.com", "wrong");
        // The server's error name is shown to the user as a readable sentence inside the dialog's
        // own views.
        waitFor(() -> text(dialog.getWindow().getDecorView()).contains("Invalid email, phone or password."));
        assertFalse(AuthenticationStore.isAuthenticated());
    }

    /**
     * A 400 answer naming TwoStepVerificationRequired routes to the verification screen, with the
     * user id and masked email taken from that answer.
     */
    @Test
    public void twoStepVerificationAsksForTheCode() throws Exception {
        Activity intro = start();
        server.answer("POST", "Account/Login", 400, "{\"error\":\"TwoStepVerificationRequired\",\"userId\":\"U1\","
                + "\"verificationEmail\":\"a***@acme.com\",\"twoStepVerificationTypes\":[{\"type\":\"Email\"}]}");
        login(openLoginDialog(intro), "ann@acme.com", "secret");
        Intent verify = started(VerificationActivity.class);
        // The verification screen covers the introduction: Android pauses it.
        introduction.pause();
        // The screen's arguments travel as one serializable VerificationParam extra.
        VerificationParam param = (VerificationParam) verify.getSerializableExtra("verificationParam");
        assertEquals("U1", param.getUserId());
        assertEquals("a***@acme.com", param.getVerificationEmail());

        // A wrong code clears the digits for the next try, so the retyped code signs in once, not at each digit.
        server.answer("POST", "Account/Login", 400, "{\"error\":\"InvalidVerificationCode\"}");
        Activity screen = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        ViewGroup code = screen.findViewById(R.id.verificationInputView);
        // Without a network the sign-in fails at once: its progress goes, and the user clears the digits to try again.
        setOnline(false);
        type(code, "999999");
        // Offline, the sign-in fails before any request, and the progress dialog is hidden once it
        // does.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        setOnline(true);
        ((VerificationInputView) code).clear();
        long logins = logins();
        type(code, "999999");
        // After the wrong-code answer, all digits are cleared, so the first box's text length
        // drops to 0.
        waitFor(() -> ((EditText) code.getChildAt(0)).getText().length() == 0);
        // Exactly one new sign-in request is made for six typed digits, not one per digit.
        assertEquals(logins + 1, logins());

        // The code typed in full signs in again with it; the screen closes and the introduction, back on top, opens home.
        server.answer("POST", "Account/Login", 200, "{\"token\":\"T1\"}");
        type(code, "123456");
        waitFor(screen::isFinishing);
        introduction.resume();
        started(HomeActivity.class);
        // The body's spaces are removed before comparing, so the JSON's layout does not matter;
        // none of the values here contain spaces.
        assertEquals("{\"email\":\"ann@acme.com\",\"password\":\"secret\",\"verificationCode\":\"123456\",\"twoStepVerificationType\":\"Email\","
                + "\"androidAppId\":\"drataren.workmates\"}", server.last("POST", "Account/Login").body.replace(" ", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so the gallery's bars take their real height
    public void signInLoadsTheUsersChannels() throws Exception {
        Activity intro = start();
        // Workmates settings are needed for the More tab to offer channels and announcements.
        server.answer("GET", "settings", 200, WORKMATES);
        // Ann is the admin of the company channel: she may post announcements.
        server.answer("GET", "group?page=100&includeMemberId=E1", 200, "{\"items\":[{\"id\":\"1\",\"name\":\"Acme\",\"isMember\":true,"
                + "\"memberType\":\"Admin\",\"settings\":{\"postRestriction\":\"Admin\"}}],\"itemsLeft\":false}");
        server.answer("GET", "workmates-post/announcement/gallery", 200, "{\"items\":[{\"id\":\"a1\",\"authorId\":\"E1\",\"title\":\"Holiday hours\","
                + "\"isCompanyAnnouncement\":true,\"isPublished\":true,\"contentType\":\"TextPost\"}],\"itemsLeft\":false}");
        login(openLoginDialog(intro), "ann@acme.com", "secret");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
        ((BottomBarView) home.get().findViewById(R.id.bottomBarView)).setSelectedItemId(R.id.moreView);
        // The More tab's content is polled until the Channels and Announcements entries appear in
        // sequence.
        waitFor(() -> text(home.get().findViewById(R.id.viewContent)).contains("|Channels|Announcements|"));

        // More > Announcements: the gallery's cards show below its filter bar and header (and the admin's post button).
        home.get().findViewById(R.id.announcementView).performClick();
        Intent gallery = started(AnnouncementActivity.class);
        // The home screen is paused before the gallery is built, matching Android's lifecycle
        // order.
        home.pause();
        Activity screen = Robolectric.buildActivity(AnnouncementActivity.class, gallery).setup().get();
        waitFor(() -> text(screen.findViewById(R.id.recyclerView)).contains("Holiday hours"));
    }

    @Test
    public void signInBringsTheTenantsTranslationSettingToThePostMenu() throws Exception {
        Activity intro = start();
        // The replace inserts a flag before applicationSettings inside tenant, giving
        // {"tenant":{"isLocalizationEnabled":true,"applicationSettings":{...}}}.
        server.answer("GET", "settings", 200, WORKMATES.replace("{\"applicationSettings\"", "{\"isLocalizationEnabled\":true,\"applicationSettings\""));
        login(openLoginDialog(intro), "ann@acme.com", "secret");
        Activity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        // The menu is built for a published text post by another employee, E2, so the translation
        // entry depends only on the tenant flag.
        PostActionDialog menu = new PostActionDialog(home);
        menu.updateMenuAction(new FeedUIModel(JsonHelper.INSTANCE.deSerialize(FeedItem.class,
                "{\"id\":\"p1\",\"content\":\"Hola a todos\",\"authorId\":\"E2\",\"isPublished\":true,\"contentType\":\"TextPost\"}"), null, true));
        menu.show();
        assertTrue(text(menu.getWindow().getDecorView()).contains("View Translation"));
    }

    /**
     * Signing out and in again in the same process checks that sign-out leaves the stores able to
     * register again.
     */
    @Test
    public void savedSessionAndSignOut() throws Exception {
        signIn();
        // A new start with the saved session goes straight home.
        Robolectric.buildActivity(ActivityStartup.class).setup();
        started(HomeActivity.class);

        // Signing out clears the stores' registrations: a second sign-in must still reach home.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AuthenticationStore.processLogOut();
        started(IntroductionActivity.class);
        // Sign-out removes the token from the push service's preference.
        assertNull(preference());
        signIn();
    }

    @Test
    public void signInStartsPresenceAndSignOutStopsIt() throws Exception {
        // first holds the request count before sign-in, so later lookups skip requests from
        // earlier tests.
        start();
        int first = server.requests().size();
        // E2 is online from the occupancy answer, and E3 from the join event in the first
        // subscribe answer.
        String channel = "v2/presence/sub_key/YOUR_PUBNUB_SUBSCRIBE_KEY/channel/Online-E1";
        server.answer("GET", channel, 200, "{\"status\":200,\"uuids\":[\"E1\",\"E2\"],\"occupancy\":2}");
        // The first poll of the channel and its presence events, with E1's state: E3 joined (later polls have no answer).
        server.answer("GET", "v2/subscribe/YOUR_PUBNUB_SUBSCRIBE_KEY/Online-E1-pnpres%2COnline-E1/0?tt=0&uuid=E1"
                + "&state=%7B%22Online-E1%22%3A%7B%22employeeId%22%3A%22E1%22%7D%7D&pnsdk=Java%2F3.7.10&heartbeat=140", 200,
                "{\"t\":{\"t\":\"15\",\"r\":1},\"m\":[{\"c\":\"Online-E1-pnpres\",\"d\":{\"action\":\"join\",\"uuid\":\"E3\"}}]}");
        new EmailLoginAction("ann@acme.com", "secret", null).start();
        // Both sources must have been read, one from the occupancy call and one from the subscribe
        // poll.
        waitFor(() -> online("E2") && online("E3"));
        String state = "v2/presence/sub-key/YOUR_PUBNUB_SUBSCRIBE_KEY/channel/Online-E1/uuid/E1/data";
        waitFor(() -> since(first, state) != null);
        // The presence state for E1 is sent in the query, URL-encoded, carrying the employee id.
        assertTrue(since(first, state).query.startsWith("state=%7B%22employeeId%22%3A%22E1%22%7D"));
        // Home passes the network state on: the store asks again who is online.
        server.answer("GET", channel, 200, "{\"status\":200,\"uuids\":[\"E1\",\"E4\"],\"occupancy\":2}");
        // Creating home triggers a new occupancy request; the changed answer adds E4.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> online("E4"));
        // Only requests made after this count are checked for the two leave calls.
        int signOut = server.requests().size();
        AuthenticationStore.processLogOut();
        // It leaves the channel and its presence events.
        waitFor(() -> since(signOut, channel + "/leave") != null && since(signOut, channel + "-pnpres/leave") != null);
        // The leave request carries only the user id and the client version in its query.
        assertEquals("uuid=E1&pnsdk=Java%2F3.7.10", since(signOut, channel + "/leave").query);
    }

    /**
     * Reads the current online map from the store's stream and blocks until its first value
     * arrives. An id is online only if it has an entry whose flag is set.
     */
    private static boolean online(String employeeId) {
        OnlineModel model = StoreFactory.get(NotificationStore.class).onlines.toBlocking().first().get(employeeId);
        return model != null && model.isOnline;
    }

    /** The first request to that path after the first count requests. */
    private static StandInServer.Request since(int count, String path) {
        java.util.List<StandInServer.Request> all = server.requests();
        return all.subList(count, all.size()).stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
    }

    @Test
    public void aHomeWidgetIsDrawnForItsRoundedCorners() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The widget has no background, so Android runs its onDraw (the rounded clip) only if it clears willNotDraw.
        assertFalse(new NewHomeWidgetView(screen).willNotDraw());
    }

    /**
     * The widget shows the server's counts in the order of the answer's fields, followed by each
     * application's task count.
     */
    @Test
    public void homeWidgetsShowTheServersData() throws Exception {
        signIn();
        server.answer("GET", "dashboard/my-tasks-widget", 200, "{\"pastDueTasksCount\":3,\"dueSoonTasksCount\":2,"
                + "\"approvalTasksCount\":1,\"incompleteTasksCount\":6,\"taskByApplications\":{\"People\":4}}");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> text(home.findViewById(R.id.viewContent)).contains("Past Due|3|Due Soon|2|Approvals|1|Incomplete|6|People|4|"));
    }

    @Test
    public void withWorkmatesHomeShowsPostsAndTheFeedTabTheCompanyFeed() throws Exception {
        start();
        // Workmates on makes home show latest posts, with authors named from the employee
        // description lookup.
        server.answer("GET", "settings", 200, "{\"tenant\":{\"applicationSettings\":{\"isWorkmatesEnabled\":true}}}");
        server.answer("GET", "home-page/latest-posts", 200, "[{\"id\":\"p1\",\"content\":\"Welcome, Cara!\",\"authorId\":\"E2\","
                + "\"isPublished\":true,\"contentType\":\"TextPost\"}]");
        server.answer("POST", "employee/description/info", 200, "[{\"id\":\"E2\",\"fullName\":\"Bob Stone\",\"isActive\":true}]");
        new EmailLoginAction("ann@acme.com", "secret", null).start();
        waitFor(AuthenticationStore::isAuthenticated);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The regex allows one field between the author name and the content, and that field may
        // not contain "|".
        waitFor(() -> text(home.findViewById(R.id.viewContent)).matches(".*Latest Posts\\|Bob Stone\\|[^|]*\\|Welcome, Cara!\\|.*"));
        ((BottomBarView) home.findViewById(R.id.bottomBarView)).setSelectedItemId(R.id.feedView);
        // The Feed tab asks for posts with isCompanyFeed=true.
        waitFor(() -> server.last("GET", "workmates-post") != null && server.last("GET", "workmates-post").query.contains("isCompanyFeed=true"));
    }

    /**
     * Three kinds of links are handled while signed out; after sign-in, a task push is routed
     * through home.
     */
    @Test
    public void linksAndPushesAreRouted() throws Exception {
        start();
        link("workmates://signup?token=S1");
        // The signup token is passed to the privacy policy screen as an extra.
        assertEquals("S1", started(PrivacyPolicyActivity.class).getStringExtra("$signUpToken"));
        link("workmates://post?id=P1");
        started(FeedDetailActivity.class);
        // A reset-password link is kept for the introduction, which checks it with the server and opens the new-password screen.
        server.answer("POST", "password/reset/validate", 200, "{}");
        server.answer("POST", "account/user-info", 200, "{\"employeeId\":\"E1\"}");
        link("workmates://password/reset?userId=U1&token=R1");
        // The reset link is held in AppLinkActivity's companion, and a new introduction picks it
        // up.
        assertEquals("workmates://password/reset?userId=U1&token=R1", AppLinkActivity.Companion.getAppLinkUrl());
        Robolectric.buildActivity(IntroductionActivity.class).setup();
        started(SetPasswordActivity.class);
        // The reset check sends the link's userId and token; spaces in the body are ignored.
        assertEquals("{\"userId\":\"U1\",\"token\":\"R1\",\"androidAppId\":\"drataren.workmates\"}",
                server.last("POST", "password/reset/validate").body.replace(" ", ""));

        signIn();
        Intent push = new Intent().putExtra("$messageType", "TASK_DETAIL").putExtra("$referenceId", "T7");
        Robolectric.buildActivity(GcmActivity.class, push).setup();
        // The push screen starts home, and home then opens the task named by the push.
        Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
        assertEquals("T7", started(TaskDetailActivity.class).getStringExtra("$taskId"));
        // Once routed, the stored message type is cleared, so the same push is not routed twice.
        assertNull(GcmActivity.getMessageType());
    }

    @Test
    @Config(instrumentedPackages = "server") // a process of its own: the link comes before the app has started
    public void invitationLinkBeforeTheStartKeepsTheNextSession() throws Exception {
        // The link is opened before start(), so it is handled before the app has been initialized.
        link("workmates://signup?token=INV1");
        login(openLoginDialog(start()), "ann@acme.com", "secret");
        started(HomeActivity.class);
        // The session counts as saved once the auth store's file exists under the files directory.
        waitFor(() -> new File(UIHelper.getApplicationContext().getFilesDir(), "redux/AuthenticationStore").exists());
    }

    @Test
    public void aLinkToTheTenantsWebOpensTheTaskInTheApp() throws Exception {
        signIn();
        // A browsable https link to the server's host whose fragment names a checklist item; the
        // last segment, k1, is the task id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Uri.parse(server.url()).getHost() + "/#/Checklists/ChecklistItem/3/k1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Android hands the link to the screen that the manifest declares for it.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(AppLinkActivity.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(AppLinkActivity.class, link).setup();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("k1", started(TaskDetailActivity.class).getStringExtra("$taskId"));
    }

    /** Starts the app from its launcher, signed out; returns the introduction it opens. */
    private static Activity start() throws Exception {
        // Only the first call creates and starts the server; later calls reuse it.
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        System.setProperty("workmates.server", server.url());
        // The launcher initializes the app before anything touches its stores.
        if (!ActivityStartup.isInitialize()) Robolectric.buildActivity(ActivityStartup.class).create();
        // Every test starts signed out, even when an earlier test left a session behind.
        if (AuthenticationStore.isAuthenticated()) {
            AuthenticationStore.processLogOut();
            waitFor(() -> !AuthenticationStore.isAuthenticated());
        }
        // The default answers for the sign-in calls; tests that need different answers register
        // their own after start() returns.
        server.answer("POST", "Account/Login", 200, "{\"token\":\"T1\"}");
        server.answer("GET", "app-info", 200, "{\"forceLogoutVersion\":0}");
        server.answer("POST", "validation", 200, "{}");
        server.answer("GET", "employee/me", 200, "{\"isActive\":true,\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}");
        server.answer("GET", "settings", 200, SETTINGS);
        server.answer("POST", "device", 200, "{}");
        // Clears starts queued by earlier tests, so started() below finds this start's
        // introduction.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(ActivityStartup.class).setup();
        introduction = Robolectric.buildActivity(IntroductionActivity.class, started(IntroductionActivity.class)).setup();
        return introduction.get();
    }

    /** The token as the push service reads it (the app's context: the first test's, as the app is started once). */
    private static String preference() {
        // Reads the token from the wm_api_token preferences, under the apiToken key, in private
        // mode (0).
        return UIHelper.getApplicationContext().getSharedPreferences("wm_api_token", 0).getString("apiToken", null);
    }

    private static void signIn() throws Exception {
        start();
        // Signs in without the dialog, through the email sign-in action directly.
        new EmailLoginAction("ann@acme.com", "secret", null).start();
        waitFor(AuthenticationStore::isAuthenticated);
        // Clears the starts this sign-in queued, so the caller's started() sees only new ones.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static Dialog openLoginDialog(Activity intro) throws Exception {
        intro.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void login(Dialog dialog, String email, String password) throws Exception {
        ((EditText) dialog.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.txtPassword)).setText(password);
        // There is no condition to wait on, so the helper idles for a fixed 10 × 50 ms = 500 ms.
        // That gives the click's work time to run even when no request should follow.
        dialog.findViewById(R.id.btnLogin).performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** How many sign-ins the server has had. */
    private static long logins() {
        return server.requests().stream().filter(r -> r.path.equals("Account/Login")).count();
    }

    /** Types the code digit by digit, as the user does. */
    private static void type(ViewGroup code, String digits) {
        // Box i gets character i, so "123456" fills six boxes; digits must be at least as long as
        // the number of boxes.
        for (int i = 0; i < code.getChildCount(); i++) ((EditText) code.getChildAt(i)).setText(digits.substring(i, i + 1));
    }

    /** The device's network goes off or on as Android tells it: the active network, then the connectivity broadcast. */
    private static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        // Offline sets the active network to null; online sets a connected Wi-Fi network.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!online ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is sent after the active network changes, and the looper is idled so
        // receivers see the new state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static void link(String uri) throws Exception {
        // Each link is opened through GateWayActivity as an ACTION_VIEW intent.
        Robolectric.buildActivity(GateWayActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }

    /**
     * Polls up to 400 × 50 ms, about 20 s, idling the main looper each round, then asserts the
     * final check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next screen of that class that the app starts (others are passed over). */
    private static Intent started(Class<?> type) throws InterruptedException {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Tries for up to 200 × 50 ms, about 10 s. Intents for other classes are consumed on the
        // way and lost.
        for (int i = 0; i < 200; i++) {
            for (Intent next; (next = app.getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static String text(View view) {
        // Views that are null or not VISIBLE give an empty string, so hidden children are left out
        // along with all their descendants.
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(text(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }
}
