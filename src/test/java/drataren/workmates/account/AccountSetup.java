package drataren.workmates.account;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import drataren.android.framework.database.store.StoreFactory;
import drataren.workmates.account.action.DirectLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import server.StandInServer;

import static org.junit.Assert.assertTrue;

/** Shared set-up of the account part's tests: the stand-in server, the app's start and (signIn) E1 signed in with "token-1". */
final class AccountSetup {
    static StandInServer server;
    /** Requests before this index were made by earlier tests. */
    private static int _firstRequest;

    static void start() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        System.setProperty("workmates.server", server.url());
        Robolectric.buildActivity(ActivityStartup.class).create().get();
        waitFor(() -> AuthStore.Companion.getInstance().getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState() != null);
        if (AuthenticationStore.isAuthenticated() || AuthStore.Companion.getInstance().getApiToken() != null) {
            // A session left by an earlier test ends as the app ends one.
            AuthenticationStore.processLogOut();
            waitFor(() -> !AuthenticationStore.isAuthenticated() && AuthStore.Companion.getInstance().getApiToken() == null);
        }
        PassCodeSettingHelper.clear(RuntimeEnvironment.getApplication());
        idle(5);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        _firstRequest = server.requests().size();
    }

    /** Signs in through the app's own token sign-in (profile and settings from the server). */
    static void signIn(String settings) throws Exception {
        start();
        server.answer("GET", "employee/me", 200, "{\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"ann@acme.com\",\"isActive\":true}");
        server.answer("GET", "settings", 200, settings);
        server.answer("POST", "device", 200, "{}");
        new DirectLoginAction("token-1").start();
        waitFor(() -> AuthenticationStore.isAuthenticated() && "token-1".equals(AuthStore.Companion.getInstance().getApiToken()));
        idle(5);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, () -> { });
    }

    /** As waitFor(done), running again each second what brings it about (for an event that the app can lose). */
    static void waitFor(BooleanSupplier done, Runnable again) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            if (i % 20 == 19) again.run();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The last request of this test with that method and path (waits for it). */
    static StandInServer.Request request(String method, String path) throws InterruptedException {
        waitFor(() -> last(method, path) != null);
        return last(method, path);
    }

    static StandInServer.Request last(String method, String path) {
        java.util.List<StandInServer.Request> all = server.requests();
        for (int i = all.size() - 1; i >= _firstRequest; i--)
            if (all.get(i).method.equals(method) && all.get(i).path.equals(path)) return all.get(i);
        return null;
    }

    static void assertJson(String expected, String actual) {
        org.junit.Assert.assertEquals(com.google.gson.JsonParser.parseString(expected), com.google.gson.JsonParser.parseString(actual));
    }

    /** The text the views show, joined. */
    static String text(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(text(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    /** The next screen of that class that the app starts (others are passed over). */
    static Intent started(Class<?> type) throws InterruptedException {
        return started(type, () -> { });
    }

    /** As started(type), running again each second what starts it (for an answer that the app can lose). */
    static Intent started(Class<?> type, Runnable again) throws InterruptedException {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 400; i++) {
            for (Intent next; (next = app.getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            if (i % 20 == 19) again.run();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private AccountSetup() {
    }
}
