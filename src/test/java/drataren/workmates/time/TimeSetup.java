package drataren.workmates.time;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import drataren.android.framework.database.store.StoreFactory;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.account.action.DirectLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import server.StandInServer;

import static org.junit.Assert.assertTrue;

/** Shared set-up of the time part's tests: the stand-in server, the app's start, a signed-in E1 on a tenant with time off and time clock. */
final class TimeSetup {
    static StandInServer server;

    static void start() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        System.setProperty("workmates.server", server.url());
        Robolectric.buildActivity(ActivityStartup.class).create().get();
        waitFor(() -> AuthStore.Companion.getInstance().getCurrentState() != null
                && SettingStore.Companion.getInstance().getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState() != null);
        idle(5);
        // Signs in through the app's own token sign-in: profile and settings from the server.
        String settings = "{\"tenant\":{\"isTimeOffBalanceTrackingEnabled\":true,\"applicationSettings\":{\"isWorkmatesEnabled\":true,"
                + "\"isTimeOffEnabled\":true,\"isTimeClockEnabled\":true}}}";
        server.answer("GET", "employee/me", 200, "{\"isActive\":true,\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"fullName\":\"Ann Lee\"}");
        server.answer("GET", "settings", 200, settings);
        new DirectLoginAction("token-1").start();
        waitFor(() -> AuthenticationStore.isAuthenticated() && "token-1".equals(AuthStore.Companion.getInstance().getApiToken()));
        loadSettings();
        idle(5);
        // The start screen's own next screen (sign-in) is not the tests' concern.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The settings as the app's screens load them when they open (the Kotlin settings follow the Java store's). */
    static void loadSettings() throws InterruptedException {
        for (int i = 0; i < 5 && (i == 0 || !(drataren.workmates.setting.store.SettingStore.instance.isTimeOffEnabled()
                && drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isTimeOffEnabled())); i++) {
            new GetSettingsAction().start();
            idle(20);
        }
        waitFor(() -> drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isTimeOffEnabled());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!done.getAsBoolean())
            for (StandInServer.Request r : server.requests()) System.out.println("request: " + r.method + " " + r.path + "?" + r.query);
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the screen shows one of the texts. */
    static void waitForText(Activity activity, String... any) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            String shown = text(activity);
            for (String t : any) if (shown.contains(t)) return;
            idle(1);
        }
        for (StandInServer.Request r : server.requests()) System.out.println("request: " + r.method + " " + r.path + "?" + r.query);
        throw new AssertionError("none of " + java.util.Arrays.toString(any) + " in: " + text(activity));
    }

    /** Lets the app's 1-second double-tap guard (ShareHelper.validClick) and click animations pass. */
    static void later() throws InterruptedException {
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The text the screen shows, joined. */
    static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    static String text(View root) {
        StringBuilder b = new StringBuilder();
        text(root, b);
        return b.toString();
    }

    private static void text(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text(((ViewGroup) view).getChildAt(i), b);
    }

    /** The shown view under root whose text is the given one. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the shown view with that text (or, when it has no click of its own, its row). */
    static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in " + text(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle(2);
    }

    /** The next screen of that class that the app starts (other screens, e.g. the start's sign-in, are passed over). */
    static android.content.Intent started(Class<?> type) throws InterruptedException {
        return started(type.getName());
    }

    /** The next screen the app starts whose class name, or else whose action, is the given one. */
    static android.content.Intent started(String classOrAction) throws InterruptedException {
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200; i++) {
            for (android.content.Intent next; (next = app.getNextStartedActivity()) != null; )
                if (next.getComponent() != null ? next.getComponent().getClassName().equals(classOrAction) : classOrAction.equals(next.getAction()))
                    return next;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError(classOrAction + " was not started");
    }

    private TimeSetup() {
    }
}
