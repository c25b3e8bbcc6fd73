/*
 * Tests the app's shared network, file, browser, translation, analytics and view code inside
 * Robolectric against a local StandInServer, signed in as E1. Each test first registers a canned
 * answer with server.answer for a method and path. It then starts an app action, helper or screen,
 * and polls with waitFor until the resulting store state, view text or recorded request appears.
 * The server and the app's process-wide stores live across tests, so setUp signs in again before
 * every test. setUp leaves the debug screen built and in front, and tests use it as their context.
 */
package drataren.workmates.shared;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import drataren.android.framework.database.action.ActionType;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.JsonHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.DirectLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.kotlin.analytic.store.AnalyticHelper;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.feed.action.SyncFeedTranslateAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.upload.model.UploadResourceModel;
import drataren.workmates.kotlin.upload.worker.WorkerHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.EventListeners;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.infrastructure.framework.GcmActivity;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ListAdapter;
import drataren.workmates.shared.model.ListItemViewHolder;
import drataren.workmates.shared.receiver.PostShareReceiver;
import drataren.workmates.shared.store.SyncGiphyDataAction;
import drataren.workmates.shared.ui.UnsafeLinkWatcher;
import drataren.workmates.shared.ui.activity.DebugActivity;
import drataren.workmates.shared.ui.activity.InAppBrowserActivity;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.workmates.shared.ui.view.BottomTabView;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.ScheduledTimer;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.timeline.store.AttachmentStore;
import drataren.workmates.social.timeline.store.actions.CheckAttachmentExist;
import drataren.workmates.social.timeline.store.actions.PostDownloadAttachmentAction;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The foundations' jobs (REST calls, download, upload, browser, web session, translate, analytics, debug screen) through
 * the app's own helpers, actions and screens, against the stand-in server, signed in as E1 with token "token-1".
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationJobsTest {
    /**
     * Created once by the first setUp and kept for the whole class, so every test talks to the
     * same server and its recorded requests.
     */
    private static StandInServer server;
    /**
     * The debug screen that setUp builds; tests use it as context, as the source of the
     * started-screen queue, and for its own buttons and list.
     */
    private Activity screen;

    /**
     * Order matters: the server URL and test flag are set before the startup screen is created,
     * and both stores must exist before the sign-in action runs.
     */
    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        System.setProperty("workmates.server", server.url());
        System.setProperty("workmates.testApp", "true");
        Robolectric.buildActivity(ActivityStartup.class).create().get();
        // Polls until both the auth store and the feed store hold a state, so the sign-in below
        // finds them ready.
        waitFor(() -> AuthStore.Companion.getInstance().getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(FeedStore.class).getCurrentState() != null);
        // Signs in through the app's own token sign-in: profile and settings from the server.
        server.answer("GET", "employee/me", 200, "{\"isActive\":true,\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}");
        // Answers are registered before the action starts, so its first requests already get them.
        server.answer("GET", "settings", 200, "{}");
        new DirectLoginAction("token-1").start();
        // Signed in only once both the session flag and the Kotlin auth store agree on the token
        // the action was given.
        waitFor(() -> AuthenticationStore.isAuthenticated() && "token-1".equals(AuthStore.Companion.getInstance().getApiToken()));
        // The screen in front: the debug screen (the test app opens it from the More tab).
        screen = Robolectric.buildActivity(DebugActivity.class).setup().get();
    }

    /**
     * Only the test flag is cleared after the class; the server URL property stays set.
     */
    @AfterClass
    public static void leaveTestApp() {
        System.clearProperty("workmates.testApp");
    }

    /**
     * Polls the condition up to 400 times, 50 ms apart, which is about 20 s at most. Each round
     * idles the main looper so posted callbacks and UI updates run. If the condition still fails
     * after the last try, the assertion fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 400 && !met; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    /** The next screen started whose class or action has the given name; the start screen's routing is skipped. */
    private static Intent started(Activity activity, String name) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            // Drains the queue of started intents; each one that does not match is consumed and
            // lost, so a later call cannot find it.
            for (Intent i; found.get() == null && (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                // && binds tighter than ||, so an intent matches on its action alone, or on a
                // non-null component whose class name equals the name.
                if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) found.set(i);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Collects the text of every TextView under the view, depth first, each followed by a newline.
     * For a tab bar with two labels, "Week" and "Month", the result is "Week\nMonth\n".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * The same request path is first answered 200 and then 426; the test relies on the newer
     * answer replacing the older one for that method and path.
     */
    @Test
    public void authenticatedCallSendsTheSessionAnd426SignsOut() throws Exception {
        server.answer("GET", "employee/me", 200, "{\"isActive\":true,\"id\":\"E1\"}");
        assertTrue(NetworkHelper.get(WebApiUrl.getProfileUrl()).isSuccess());
        // The server keeps the last request per method and path, so its headers show what the
        // app's network helper attached.
        StandInServer.Request request = server.last("GET", "employee/me");
        assertEquals("token-1", request.header("Mobile_AuthToken"));
        assertEquals(ActivityStartup.appIdentifierId, request.header("Mobile_DeviceIdentifier"));

        // 426: the company account changed; the user is told and signed out when closing the dialog.
        server.answer("GET", "employee/me", 426, "{}");
        // hasShowError is true when the helper showed its own dialog for the status, here the
        // account-updated message.
        assertTrue(NetworkHelper.get(WebApiUrl.getProfileUrl()).hasShowError);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.Your_company_account_has_been_updated),
                ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        // The sign-out happens only after the dialog's main button is pressed; the looper is idled
        // so the click handler's posted work runs.
        dialog.findViewById(R.id.btnMain).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> !AuthenticationStore.isAuthenticated());
    }

    /**
     * Two 401 answers that differ only by path and error name lead to different outcomes: no
     * dialog for the dashboard's tenant change, and a dialog plus sign-out for a terminated
     * account.
     */
    @Test
    public void unauthorizedCallsTerminateTheAccountExceptTenantChangesOnTheDashboard() throws Exception {
        // A tenant change answered by the dashboard is left to the dashboard: no dialog, still signed in.
        server.answer("GET", "dashboard/summary", 401, "{\"error\":\"TenantApplicationChangedError\"}");
        // The URL is built from the API root by hand, since the dashboard path has no helper of
        // its own here.
        assertFalse(NetworkHelper.get(WebApiUrl.WEB_API_ROOT + "dashboard/summary").hasShowError);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(AuthenticationStore.isAuthenticated());

        server.answer("GET", "employee/me", 401, "{\"error\":\"AccountTerminated\"}");
        NetworkHelper.get(WebApiUrl.getProfileUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.account_terminated_message),
                ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        dialog.findViewById(R.id.btnMain).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> !AuthenticationStore.isAuthenticated());
    }

    /**
     * The attachment store reports the saved file, a missing file and errors on separate streams,
     * which the test subscribes to before it starts any action.
     */
    @Test
    public void downloadAttachmentSavesTheFile() throws Exception {
        server.answer("GET", "attachment/a1", 200, "report body");
        // The attachment store comes from the redux StoreFactory, not the framework one that holds
        // the feed store.
        AttachmentStore store = drataren.android.redux.stores.StoreFactory.get(AttachmentStore.class);
        AtomicReference<File> saved = new AtomicReference<>();
        // Every emission overwrites saved, so the later existence check can reset it to null.
        store.obsAttachmentDownload.subscribe(saved::set);
        Attachment attachment = new Attachment();
        attachment.id = "a1";
        attachment.name = "report.txt";

        new PostDownloadAttachmentAction(attachment).start();

        waitFor(() -> saved.get() != null);
        // The saved file takes the attachment's display name, and its contents are the response
        // body byte for byte.
        assertEquals("report.txt", saved.get().getName());
        assertEquals("report body", new String(Files.readAllBytes(saved.get().toPath())));
        assertEquals("token-1", server.last("GET", "attachment/a1").header("Mobile_AuthToken"));

        // A downloaded file deleted since is answered as missing (the viewer then downloads it again).
        assertTrue(saved.get().delete());
        // With the file deleted, the existence check emits null on the same download stream, which
        // is how waitFor sees it.
        new CheckAttachmentExist("a1").start();
        waitFor(() -> saved.get() == null);

        // An attachment that is gone is reported as not existing.
        AtomicReference<SyncTaskErrorType> error = new AtomicReference<>();
        store.error.subscribe(error::set);
        // No answer is registered for attachment/a2, and the store maps that outcome to NOT_EXIST
        // on its error stream.
        attachment.id = "a2";
        new PostDownloadAttachmentAction(attachment).start();
        waitFor(() -> error.get() == SyncTaskErrorType.NOT_EXIST);
    }

    /**
     * The upload worker runs only with a validated, connected network, the default process name
     * and an initialized startup provider. All three are set up before workerUpload is called.
     */
    @Test
    public void backgroundUploadSendsTheFileAndSavesIt() throws Exception {
        // As on a device, the app runs in its default process, named after the package.
        screen.getApplicationInfo().processName = screen.getPackageName();
        // The device's network is up and validated (the worker waits for a connected network).
        android.net.ConnectivityManager connectivity = screen.getSystemService(android.net.ConnectivityManager.class);
        // A capabilities object with VALIDATED is attached to the active Wi-Fi network, so a check
        // of both connectivity and validation passes.
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Creating the androidx.startup provider runs the app's declared startup initializers, as
        // it would when the app launches.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "drataren.workmates.androidx-startup");
        // The upload-URL answer points the PUT back at this server under bucket/, so the file
        // contents can be read from the recorded request.
        server.answer("POST", "resource/cloud/upload-url", 200,
                "{\"fileName\":\"s-1.txt\",\"storageId\":\"st1\",\"uploadUrl\":\"" + server.url() + "bucket/s-1.txt\"}");
        server.answer("PUT", "bucket/s-1.txt", 200, "");
        server.answer("POST", "resource/cloud/save-uploaded-file", 200, "{\"resourceId\":\"r1\"}");
        File file = new File(screen.getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "my notes".getBytes());
        ApiFileInfo info = new ApiFileInfo();
        info.path = file.getPath();
        info.name = "notes.txt";
        info.mimeType = "text/plain";
        info.fileSize = file.length();

        // The first argument is the key that checkUpload later uses; the nulls are left out of
        // this upload.
        WorkerHelper.INSTANCE.workerUpload("post-1", "E1", null, Collections.singletonList(info), null, null);

        // Posting actions poll checkUpload until the worker has stored the resource ids.
        AtomicReference<UploadResourceModel> result = new AtomicReference<>();
        // checkUpload returns a pair of action type and result. updateAndGet keeps the first
        // non-null result, so later polls do not replace it.
        waitFor(() -> result.updateAndGet(r -> r != null ? r : WorkerHelper.INSTANCE.checkUpload("post-1").getSecond()) != null);
        assertEquals(Collections.singletonList("r1"), result.get().getAttachments());
        assertEquals("my notes", server.last("PUT", "bucket/s-1.txt").body);
        // The PUT carries the uploader's employee id in a metadata header, and the save call
        // echoes the storage id from the upload-URL answer.
        assertEquals("E1", server.last("PUT", "bucket/s-1.txt").header("x-amz-meta-owner"));
        assertTrue(server.last("POST", "resource/cloud/save-uploaded-file").body.contains("\"storageId\":\"st1\""));

        // A refused upload is given up for good: the posting action is told the upload failed.
        server.answer("POST", "resource/cloud/upload-url", 403, "{\"error\":\"NoPermission\"}");
        WorkerHelper.INSTANCE.workerUpload("post-2", "E1", null, Collections.singletonList(info), null, null);
        // A 403 on the upload-URL request ends the upload under key post-2 with ERROR, and the
        // test polls until that state appears.
        waitFor(() -> WorkerHelper.INSTANCE.checkUpload("post-2").getFirst() == ActionType.ERROR);
    }

    /**
     * processURL sends an outside https link to the in-app browser; the test builds that screen
     * from the intent that was started.
     */
    @Test
    public void outsideLinkOpensTheInAppBrowser() throws Exception {
        ShareHelper.INSTANCE.processURL(screen, "https://example.org/news");

        Intent intent = started(screen, InAppBrowserActivity.class.getName());
        Activity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.viewWebContent);
        assertEquals("https://example.org/news", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A link under the server's own URL opens the web request screen. Before that screen opens, a
     * cookie is created with the session token.
     */
    @Test
    public void ownWebLinkOpensWithTheSessionCookie() throws Exception {
        server.answer("POST", "cookie/create", 200, "{\"cookies\":{\"sid\":\"abc\"},\"path\":\"/\",\"domain\":\"127.0.0.1\"}");

        ShareHelper.INSTANCE.processURL(screen, server.url() + "Portal/page");

        Intent started = started(screen, WebRequestActivity.class.getName());
        assertEquals("token-1", server.last("POST", "cookie/create").header("Mobile_AuthToken"));
        Activity page = Robolectric.buildActivity(WebRequestActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.wvRequest);
        // The screen appends hideNavigationBar=true to the link it loads.
        assertEquals(server.url() + "Portal/page?hideNavigationBar=true", Shadows.shadowOf(web).getLastLoadedUrl());
        // The cookie named in the cookie/create answer is stored for the server's URL, so the page
        // loads inside the session.
        assertTrue(CookieManager.getInstance().getCookie(server.url()).contains("sid=abc"));
    }

    @Test
    public void translateAFeed() throws Exception {
        // The answer's strings line up in order with the sent contents: "Hello" becomes "Bonjour"
        // and "The world" becomes "Le monde". The stored item's content therefore ends up as "Le
        // monde".
        server.answer("POST", "translation/content", 200, "[\"Bonjour\",\"Le monde\"]");
        FeedItem feed = JsonHelper.INSTANCE.deSerialize(FeedItem.class, "{\"id\":\"f1\",\"title\":\"Hello\",\"content\":\"The world\"}");

        new SyncFeedTranslateAction(feed, true).start();

        waitFor(() -> {
            drataren.workmates.kotlin.feed.model.FeedTranslateItem item =
                    StoreFactory.INSTANCE.getStore(FeedStore.class).getCurrentState().getTranslateFeedItems().get("f1");
            return item != null && "Le monde".equals(item.getContent());
        });
        // Title and content are sent together in one contents array, title first.
        assertTrue(server.last("POST", "translation/content").body.contains("\"contents\":[\"Hello\",\"The world\"]"));
    }

    /**
     * Sharing posts to shared-external-app twice. The first post comes when the chooser opens, and
     * its answer supplies the appId. The second comes from the receiver, naming the app that was
     * picked.
     */
    @Test
    public void sharingAPostReportsTheChosenApp() throws Exception {
        server.answer("POST", "workmates-post/p1/shared-external-app", 200, "{\"url\":\"https://share/p1\",\"appId\":\"app-9\"}");
        server.answer("POST", "monitoring/metric", 200, "");

        SocialItemHelper.sharePost(screen, "p1");
        // The chooser intent is matched by its action, since it names no component.
        started(screen, Intent.ACTION_CHOOSER);

        // The chooser reports the picked app to PostShareReceiver.
        Intent picked = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.linkedin.android", "Share"));
        // The receiver is called directly with the chosen component extra, as the system would
        // deliver it after a pick.
        new PostShareReceiver().onReceive(screen, picked);

        // Waits for exactly two requests to that path: the one made when sharing started and the
        // receiver's report.
        waitFor(() -> server.requests().stream().filter(r -> r.path.equals("workmates-post/p1/shared-external-app")).count() == 2);
        String report = server.last("POST", "workmates-post/p1/shared-external-app").body;
        // The report names the app mapped from the chosen package and reuses the appId from the
        // first answer ("app-9").
        assertTrue(report, report.contains("\"appName\":\"LinkedIn\"") && report.contains("\"appId\":\"app-9\""));
        assertTrue(server.last("POST", "monitoring/metric").body.contains("\"category\""));
    }

    /**
     * Reach counts are grouped by post: the ids p1, p2, p1 are sent as p1 with 2 and p2 with 1.
     */
    @Test
    public void postReachIsSentAndKeptUntilTheServerTakesIt() throws Exception {
        server.answer("POST", "analytics/post-reach", 500, "{}");
        AnalyticHelper.INSTANCE.addReachPost(Arrays.asList("p1", "p2", "p1"));
        AnalyticHelper.INSTANCE.executeReachPost();
        // Polls until the first reach batch has reached the server, even though the server answers
        // it with 500.
        waitFor(() -> server.last("POST", "analytics/post-reach") != null);
        String sent = server.last("POST", "analytics/post-reach").body;
        assertTrue(sent, sent.contains("{\"postId\":\"p1\",\"numberOfTimesReach\":2}"));

        // The failed batch stays queued and goes first once the server takes it.
        server.answer("POST", "analytics/post-reach", 200, "");
        AnalyticHelper.INSTANCE.addReachPost(Collections.singletonList("p3"));
        AnalyticHelper.INSTANCE.executeReachPost();
        // Three reach requests in all: the batch that got 500, that batch sent again, and the p3
        // batch. The last one sent contains p3.
        waitFor(() -> server.requests().stream().filter(r -> r.path.equals("analytics/post-reach")).count() == 3);
        assertTrue(server.last("POST", "analytics/post-reach").body.contains("p3"));
    }

    /**
     * The second value of each pair is left empty; only the first value is shown as the tab's
     * label.
     */
    @Test
    public void aBottomTabBarShowsTheTabsItIsGiven() {
        BottomTabView tabs = new BottomTabView(screen);
        tabs.updateViews(new ArrayList<>(Arrays.asList(new Pair<>("Week", ""), new Pair<>("Month", ""))));
        assertEquals("Week\nMonth\n", texts(tabs));
    }

    @Test
    public void aBottomTabBarShowsTheSelectedTabOnTheSelectedBackground() {
        BottomTabView tabs = new BottomTabView(screen);
        tabs.updateViews(new ArrayList<>(Arrays.asList(new Pair<>("Week", ""), new Pair<>("Month", ""))));
        // The first tab is selected after updateViews, and its background color matches the
        // selected-left drawable's color.
        assertEquals(((GradientDrawable) screen.getDrawable(R.drawable.bg_bottom_menu_selected_left)).getColor().getDefaultColor(),
                ((GradientDrawable) tabs.getChildAt(0).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aGifSearchAsksTenorForThePageItIsGiven() throws Exception {
        // The GIF service URL is pointed at this server through a system property before the
        // action is created.
        System.setProperty("workmates.tenor", server.url() + "tenor/");
        server.answer("GET", "tenor/search", 200, "{\"results\":[]}");
        new SyncGiphyDataAction("cat", 50).start();
        waitFor(() -> server.last("GET", "tenor/search") != null);
        // The second argument shows up as the pos query parameter after q, so 50 gives
        // "&q=cat&pos=50".
        assertTrue(server.last("GET", "tenor/search").query.endsWith("&q=cat&pos=50"));
    }

    /**
     * The push screen opens for T7 and then receives a new intent for T8. The task screen that
     * home opens must use T8, the most recent notification.
     */
    @Test
    public void aSecondNotificationTappedOnTheOpenPushScreenOpensWhatItNames() throws Exception {
        Intent push = new Intent().putExtra("$messageType", "TASK_DETAIL").putExtra("$referenceId", "T7");
        // newIntent delivers the second intent to the same push screen, which is already set up.
        Robolectric.buildActivity(GcmActivity.class, push).setup().newIntent(new Intent(push).putExtra("$referenceId", "T8"));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("T8", started(home, TaskDetailActivity.class.getName()).getStringExtra("$taskId"));
    }

    /**
     * The debug list shows calls that failed, with their URL, status code and response body.
     */
    @Test
    public void debugScreenListsAFailedCall() throws Exception {
        // The list is cleared first, so only the failure from this test can match.
        screen.findViewById(R.id.btnClear).performClick();
        server.answer("POST", "translation/content", 500, "{\"error\":\"TranslatorDown\"}");
        FeedItem feed = JsonHelper.INSTANCE.deSerialize(FeedItem.class, "{\"id\":\"f2\",\"content\":\"Hi\"}");
        new SyncFeedTranslateAction(feed, true).start();

        // The debug button reloads the list of failed calls.
        View list = screen.findViewById(R.id.recyclerView);
        // Each poll presses the debug button again to reload the list. performClick returns true
        // only when a click listener ran, so the text is checked only after a reload.
        waitFor(() -> screen.findViewById(R.id.btnDebug).performClick() && texts(list).contains("URL: " + server.url() + "translation/content"));
        assertTrue(texts(list).contains("Code: 500"));
        assertTrue(texts(list).contains("TranslatorDown"));
    }

    /**
     * notify passes the object given as sender on to each listener as its first argument.
     */
    @Test
    public void listenersAreToldWhoSentTheEvent() {
        EventListeners listeners = new EventListeners();
        AtomicReference<Object> sender = new AtomicReference<>();
        listeners.addListener("removed", (from, args) -> sender.set(from));
        // Only the name and sender are given, with no further arguments.
        listeners.notify("removed", screen);
        assertEquals(screen, sender.get());
    }

    /**
     * getView on an empty recycled view asks the subclass for a holder, passing the view type of
     * that position.
     */
    @Test
    public void aListRowIsBuiltForTheViewTypeOfItsPosition() {
        AtomicReference<Integer> built = new AtomicReference<>();
        ListAdapter<String, ListItemViewHolder<String>> rows = new ListAdapter<String, ListItemViewHolder<String>>(screen) {
            @Override
            protected ListItemViewHolder<String> onCreateViewHolder(int viewType, ViewGroup parent) {
                built.set(viewType);
                return new ListItemViewHolder<String>(this, parent, android.R.layout.simple_list_item_1) {
                    @Override
                    protected void onInitialize() { }

                    @Override
                    public void bindData(int position) { }
                };
            }
        };
        // With no convert view, the adapter has to create a new holder.
        rows.getView(2, null, new FrameLayout(screen));
        assertEquals(Integer.valueOf(rows.getItemViewType(2)), built.get());
    }

    /**
     * The second step is added with the extra true flag after the first; both must run, in order,
     * once start is called.
     */
    @Test
    public void aTimerRunsAStepAddedAfterItsFirstOne() throws Exception {
        // StringBuffer synchronizes appends and reads, so the check on the test thread sees what
        // the steps appended, wherever they run.
        StringBuffer ran = new StringBuffer();
        new ScheduledTimer().schedule(10, () -> ran.append("first,")).schedule(10, () -> ran.append("second"), true).start();
        waitFor(() -> ran.toString().equals("first,second"));
    }

    /**
     * After release, a text change must not lead to any onCheckResult call.
     */
    @Test
    public void aReleasedLinkWatcherChecksNoMore() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        UnsafeLinkWatcher watcher = new UnsafeLinkWatcher() {
            @Override
            public void onCheckResult(Boolean isSafe) {
                checks.incrementAndGet();
            }
        };
        // The watcher exists for 100 ms before release, so any work it scheduled at creation has
        // had time to start.
        Thread.sleep(100);
        watcher.release();
        // The text is changed only after release, so any check it set off would show up in the
        // count.
        watcher.afterTextChanged(new SpannableStringBuilder("See you at noon"));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The 500 ms sleep and the looper idle give a delayed check time to run before the count
        // is read.
        assertEquals(0, checks.get());
    }
}
