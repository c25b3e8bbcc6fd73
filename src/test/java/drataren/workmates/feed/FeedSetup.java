package drataren.workmates.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import drataren.android.framework.database.store.StoreFactory;
import drataren.workmates.account.action.DirectLoginAction;
import drataren.workmates.account.action.SyncRestrictionAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.feed.store.FeedState;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.social.models.PostingType;
import server.StandInServer;

import static org.junit.Assert.assertTrue;

/** Shared set-up of the feed part's tests: the stand-in server, the app's start and E1 signed in with "token-1". */
final class FeedSetup {
    static final String SETTINGS = "{\"tenant\":{\"isPageEnabled\":true,\"applicationSettings\":{\"isWorkmatesEnabled\":true,\"isPortalEnabled\":true}}}";
    static StandInServer server;

    static StandInServer start() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        System.setProperty("workmates.server", server.url());
        Robolectric.buildActivity(ActivityStartup.class).create().get();
        waitFor(() -> AuthStore.Companion.getInstance().getCurrentState() != null
                && SettingStore.Companion.getInstance().getCurrentState() != null && feed() != null);
        if (AuthenticationStore.isAuthenticated() || AuthStore.Companion.getInstance().getApiToken() != null) {
            // A session left by an earlier test ends as the app ends one (else its sign-in looks done at once and lands later).
            AuthenticationStore.processLogOut();
            waitFor(() -> !AuthenticationStore.isAuthenticated() && AuthStore.Companion.getInstance().getApiToken() == null);
        }
        // Signs in through the app's own token sign-in (profile and settings from the server).
        server.answer("GET", "employee/me", 200, "{\"isActive\":true,\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"fullName\":\"Ann Lee\"}");
        server.answer("GET", "settings", 200, SETTINGS);
        server.answer("POST", "device", 200, "{}");
        // Its answer goes through the Java SettingStore, which sign-out clears and makes ready again on a background thread; an answer
        // that comes before that is dropped and the sign-in never ends (the app's own race): it is sent again each second, as below.
        BooleanSupplier signedIn = () -> AuthenticationStore.isAuthenticated() && "token-1".equals(AuthStore.Companion.getInstance().getApiToken());
        for (int i = 0; i < 20 && !signedIn.getAsBoolean(); i++) {
            new DirectLoginAction("token-1").start();
            idle(20);
        }
        waitFor(signedIn);
        // The sign-in leaves AuthStore.employee unset (requests-start.md: ActivityStartup _saveSession setInfo): set as it would.
        Employee me = new Employee();
        me.setId("E1");
        AuthStore.Companion.getInstance().setEmployee(me);
        // The screens' own settings sync brings the whole settings (both stores), as when a screen opens.
        BooleanSupplier ready = () -> SettingHelper.INSTANCE.hasWorkmates() && drataren.workmates.setting.store.SettingStore.instance.isWorkmatesEnabled();
        for (int i = 0; i < 20 && (i == 0 || !ready.getAsBoolean()); i++) {
            new GetSettingsAction().start();
            idle(20);
        }
        waitFor(ready);
        idle(5);
        // The start screen's own next screen is not the tests' concern.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return server;
    }

    /**
     * Bob Ray (E2) in the directory; E1 may post to everyone (the app loads these rights on its kudos screen only); the device
     * online so the app's background uploads run (as FoundationJobsTest sets it).
     */
    static void readyToPost() throws InterruptedException {
        server.answer("GET", "employee", 200, "{\"items\":[{\"id\":\"E2\",\"fullName\":\"Bob Ray\",\"firstName\":\"Bob\",\"lastName\":\"Ray\",\"isActive\":true}],\"itemsLeft\":false}");
        server.answer("GET", "employee/permissions", 200, "{\"items\":[{\"id\":\"E2\"}],\"itemsLeft\":false}");
        server.answer("GET", "workmates-post/me/restrictions", 200, "[{\"entityName\":\"Everyone\"}]");
        new SyncEmployeesAction(true).start();
        new SyncRestrictionAction().start();
        waitFor(() -> server.last("GET", "employee/permissions") != null && server.last("GET", "workmates-post/me/restrictions") != null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "drataren.workmates.androidx-startup");
    }

    /** Answers the audience screen (PostingToActivity) that the editor opened with the whole company. */
    static void chooseTheWholeCompany(Activity editor) {
        Shadows.shadowOf(editor).receiveResult(Shadows.shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(ActivityHelper.INSTANCE.channelId(), ChannelHelper.INSTANCE.getCompanyChannelId())
                .putExtra(ActivityHelper.INSTANCE.postingTo(), new HashMap<PostingType, ArrayList<String>>()));
    }

    static FeedState feed() {
        return StoreFactory.INSTANCE.getStore(FeedStore.class).getCurrentState();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) idle(1);
        if (!done.getAsBoolean())
            for (StandInServer.Request r : server.requests()) System.out.println("request: " + r.method + " " + r.path + "?" + r.query);
        assertTrue(done.getAsBoolean());
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The text the screen (or a part of it) shows, joined. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(text(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    /** Clicks the shown view with that text (or, when it has no click of its own, the row holding it). */
    static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in " + text(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle(2);
    }

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private FeedSetup() {
    }
}
