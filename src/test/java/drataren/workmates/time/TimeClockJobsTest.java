/*
 * Drives the time clock screens under Robolectric against TimeSetup's shared stub server. Most
 * tests register canned JSON answers with server.answer, build an activity, click views, and then
 * poll with waitFor until server.last shows the expected request; after that they check the
 * request body or the text on screen. Answers must be registered before the activity start or
 * click that sends the request. Tests cover clock in and out, a location-restricted clock-in, a
 * locked period, manual entry, pay periods and timesheet editing, plus a view-level check of
 * ClockInOutView. DeviceFusedLocation feeds the shadow device location to the app.
 */
package drataren.workmates.time;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.R;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import org.robolectric.RuntimeEnvironment;

import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.timeClock.action.SyncClockSettingAction;
import drataren.workmates.kotlin.timeClock.action.SyncTimesheetHistoryAction;
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem;
import drataren.workmates.kotlin.timeClock.ui.ClockInOutView;
import drataren.workmates.kotlin.timeClock.ui.TimeClockActivity;
import drataren.workmates.kotlin.timeClock.ui.TimePeriodActivity;
import drataren.workmates.kotlin.timeClock.ui.TimesheetActivity;
import drataren.workmates.kotlin.timeClock.ui.TimesheetDetailActivity;

import static drataren.workmates.time.TimeSetup.server;
import static drataren.workmates.time.TimeSetup.started;
import static drataren.workmates.time.TimeSetup.text;
import static drataren.workmates.time.TimeSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Time clock jobs: clock in and out, a manual entry, pay periods and timesheets. */
@RunWith(RobolectricTestRunner.class)
public class TimeClockJobsTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test, and the static server the tests use depends on it.
        TimeSetup.start();
    }

    /**
     * Registers the settings answer before building the activity, because building it sends the
     * settings GET that the next wait depends on. The idle afterwards lets the settings reach the
     * views before the caller clicks anything.
     */
    private static Activity openTimeClock(String settings) throws Exception {
        server.answer("GET", "time-clock/settings", 200, settings);
        Activity activity = Robolectric.buildActivity(TimeClockActivity.class).setup().get();
        waitFor(() -> server.last("GET", "time-clock/settings") != null);
        TimeSetup.idle(10);
        return activity;
    }

    @Test
    public void clockInAndOut() throws Exception {
        // Settings report 30 logged minutes, so the screen must first read 0H 30M.
        Activity clock = openTimeClock("{\"trackingType\":\"Auto\",\"todayLoggedMinutes\":30}");
        TimeSetup.waitForText(clock, "0H 30M");
        // The clock-in answer keeps 30 minutes and the clock-out answer reports 90, so after both
        // clicks the total should read 1H 30M (90 = 60 + 30).
        server.answer("POST", "time-clock/clock-in", 200, "{\"trackingType\":\"Auto\",\"todayLoggedMinutes\":30,\"lastClockedIn\":\"2026-12-16T08:00:00\"}");
        server.answer("POST", "time-clock/clock-out", 200, "{\"trackingType\":\"Auto\",\"todayLoggedMinutes\":90,"
                + "\"lastClockedIn\":\"2026-12-16T08:00:00\",\"lastClockedOut\":\"2026-12-16T09:00:00\"}");
        // The same clockView is clicked twice, first to clock in and then to clock out, so it is
        // looked up once and reused.
        android.view.View button = clock.findViewById(R.id.autoClockView).findViewById(R.id.clockView);

        button.performClick();
        waitFor(() -> server.last("POST", "time-clock/clock-in") != null);
        // Waits for the progress view to hide, so the second click is made on the clocked-in state
        // rather than while clock-in is still loading.
        waitFor(() -> !clock.findViewById(R.id.autoClockView).findViewById(R.id.progressView).isShown());
        button.performClick();

        waitFor(() -> server.last("POST", "time-clock/clock-out") != null);
        // The 90 minutes may be rendered in any of these formats.
        TimeSetup.waitForText(clock, "1H 30M", "1 h 30 m", "01:30");
    }

    /**
     * The fused location provider as the code asks it (LocationServices.getFusedLocationProviderClient(..).getCurrentLocation):
     * Play services can't run under Robolectric, so it answers with the device's location that the test sets on the
     * (shadow) LocationManager.
     */
    @Implements(LocationServices.class)
    public static class DeviceFusedLocation {
        /**
         * Returns a dynamic proxy implementing FusedLocationProviderClient. getCurrentLocation
         * answers with an already-completed Task holding the GPS provider's last known location;
         * the location is read from the LocationManager at call time, not when the client is
         * created. Every other method returns null, or fails for primitive return types.
         */
        @Implementation
        public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> method.getName().equals("getCurrentLocation")
                            ? Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)) : null);
        }
    }

    /**
     * The shadow replaces LocationServices for this test only, so the app's fused-location request
     * reads the location simulated below.
     */
    @Test
    @Config(shadows = DeviceFusedLocation.class)
    public void clockInWhereTheCompanyAsksForTheLocation() throws Exception {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Grants fine location before the activity is built, so the clock-in runs with the
        // permission already held.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and the location simulated before the clock screen opens,
        // because the proxy reads getLastKnownLocation from this manager when the app asks for the
        // location.
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).simulateLocation(here);
        // isGeologicalRestrictionsEnabled in the settings is the case under test: the clock-in
        // must then carry coordinates in its body.
        Activity clock = openTimeClock("{\"trackingType\":\"Auto\",\"isGeologicalRestrictionsEnabled\":true}");
        server.answer("POST", "time-clock/clock-in", 200, "{\"trackingType\":\"Auto\",\"lastClockedIn\":\"2026-12-16T08:00:00\"}");

        clock.findViewById(R.id.autoClockView).findViewById(R.id.clockView).performClick();

        waitFor(() -> server.last("POST", "time-clock/clock-in") != null);
        String body = server.last("POST", "time-clock/clock-in").body;
        // Passing the body as the message shows what was actually sent if the coordinates are
        // missing.
        assertTrue(body, body.contains("\"latitude\":48.85") && body.contains("\"longitude\":2.35"));
    }

    /**
     * A 400 answer carrying the ThePeriodIsLocked error stands for a clock-in refused by the
     * server.
     */
    @Test
    public void clockInRefusedWhileThePeriodIsLocked() throws Exception {
        Activity clock = openTimeClock("{\"trackingType\":\"Auto\"}");
        server.answer("POST", "time-clock/clock-in", 400, "{\"error\":\"ThePeriodIsLocked\"}");
        // Counts the settings GETs already made, at least one from openTimeClock, so the wait
        // below detects a new fetch and not the first one.
        int settingsBefore = count("GET", "time-clock/settings");

        clock.findViewById(R.id.autoClockView).findViewById(R.id.clockView).performClick();

        // The settings are fetched again so that the button can be locked, and the user is told.
        waitFor(() -> count("GET", "time-clock/settings") > settingsBefore);
        // The message must reach the screen after the refusal.
        TimeSetup.waitForText(clock, "The pay period has been locked");
    }

    /**
     * Counts every recorded request whose method and path both match exactly, whereas server.last
     * gives only the latest one.
     */
    private static int count(String method, String path) {
        return (int) server.requests().stream().filter(r -> r.method.equals(method) && r.path.equals(path)).count();
    }

    @Test
    public void manualEntry() throws Exception {
        // Settings report 480 missing minutes (8 hours). (?s) lets . cross line breaks in the
        // view's joined text, and \b keeps longer numbers from matching. Either 16:00 or its
        // 12-hour form 04:00 passes.
        Activity clock = openTimeClock("{\"trackingType\":\"Manual\",\"missingMinutes\":480}");
        waitFor(() -> text(clock.findViewById(R.id.manualClockView)).matches("(?s).*\\b(04|16):00\\b.*"));
        server.answer("POST", "time-clock/manual-clock", 200, "{\"trackingType\":\"Manual\",\"todayLoggedMinutes\":480}");

        clock.findViewById(R.id.manualClockView).findViewById(R.id.txtSubmit).performClick();

        waitFor(() -> server.last("POST", "time-clock/manual-clock") != null);
        String body = server.last("POST", "time-clock/manual-clock").body;
        // The submitted span runs from minute 480 to minute 960, 08:00 to 16:00, which covers
        // exactly the 480 missing minutes.
        assertTrue(body, body.contains("\"startMinute\":480") && body.contains("\"endMinute\":960"));
    }

    @Test
    public void payPeriodSummaryAndTimesheet() throws Exception {
        // All three answers are registered before the periods screen starts, since it fetches the
        // periods, then the summary, and then the timesheet list is fetched after the click.
        server.answer("GET", "time-clock/time-sheet/working-periods/me", 200, "[{\"id\":\"p1\",\"policyId\":\"pol1\",\"periodType\":\"Weekly\","
                + "\"periodStart\":\"2026-12-14T00:00:00\",\"periodEnd\":\"2026-12-20T00:00:00\",\"isCurrent\":true}]");
        server.answer("GET", "time-clock/time-sheet/period-summary/me", 200,
                "{\"totalMinutes\":2430,\"regularMinutes\":2400,\"missingMinutes\":0,\"overtimeMinutes\":30,\"billableMinutes\":0}");
        server.answer("GET", "time-clock/time-sheet/list/me", 200, "{\"items\":[{\"id\":\"ts1\",\"date\":\"2026-12-15T00:00:00\","
                + "\"totalMinutes\":510,\"regularMinutes\":480,\"overtimeMinutes\":30}],\"itemsLeft\":false}");
        Activity periods = Robolectric.buildActivity(TimePeriodActivity.class).setup().get();

        waitFor(() -> server.last("GET", "time-clock/time-sheet/period-summary/me") != null);
        // The summary request must carry the loaded period's policyId as a query parameter.
        assertTrue(server.last("GET", "time-clock/time-sheet/period-summary/me").query.contains("policyId=pol1"));
        // totalMinutes 2430 is shown as 40 h 30 m (40 × 60 + 30).
        TimeSetup.waitForText(periods, "40 h 30 m");

        // The clocked total opens that period's timesheet.
        TimeSetup.later();
        periods.findViewById(R.id.clockedView).performClick();
        TimeSetup.later();
        // started returns the Intent the click launched, and the timesheet activity is built from
        // it by hand because Robolectric does not start the next activity by itself.
        Activity sheet = Robolectric.buildActivity(TimesheetActivity.class, started(TimesheetActivity.class)).setup().get();
        waitFor(() -> server.last("GET", "time-clock/time-sheet/list/me") != null);
        // The day's 510 total minutes is 8 h 30 m.
        TimeSetup.waitForText(sheet, "8 h 30 m", "8H 30M", "08:30");
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall screen, so that the list lays out its footer ("add") too
    public void editADayOfTheTimesheet() throws Exception {
        // Settings are synced through SyncClockSettingAction without opening the clock screen, so
        // they are in place before the detail screen opens.
        server.answer("GET", "time-clock/settings", 200, "{\"trackingType\":\"Manual\",\"missingMinutes\":60}");
        new SyncClockSettingAction().start();
        server.answer("GET", "time-clock/time-sheet/details/ts1", 200, "{\"id\":\"ts1\",\"date\":\"2026-12-15T00:00:00\",\"canEdit\":true,"
                + "\"workingHistoryDetails\":[{\"id\":\"w1\",\"startMinute\":480,\"endMinute\":720}]}");
        server.answer("POST", "time-clock/time-sheet/details/ts1/update", 200, "{\"id\":\"ts1\",\"canEdit\":true}");
        // The timesheet id goes in the extra named by ActivityHelper.INSTANCE.id().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimesheetDetailActivity.class).putExtra(ActivityHelper.INSTANCE.id(), "ts1");
        // Keeping the controller, not just the activity, lets the finally block take the screen
        // through pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<TimesheetDetailActivity> screen =
                Robolectric.buildActivity(TimesheetDetailActivity.class, intent).setup();
        Activity day = screen.get();
        try {
            // The existing entry ends at minute 720, which is shown as 12:00.
            TimeSetup.waitForText(day, "12:00");
            TimeSetup.idle(5);

            // Add an entry after the last one, then save.
            day.findViewById(R.id.txtAdd).performClick();
            TimeSetup.idle(4);
            day.findViewById(R.id.actionView).performClick();

            waitFor(() -> server.last("POST", "time-clock/time-sheet/details/ts1/update") != null);
            String body = server.last("POST", "time-clock/time-sheet/details/ts1/update").body;
            // w1 is sent again, and the added entry starts at 720, where the last entry ends.
            assertTrue(body, body.contains("\"id\":\"w1\"") && body.contains("\"startMinute\":720"));
            // The screen finishes after a successful save.
            waitFor(day::isFinishing);
        } finally {
            screen.pause().stop().destroy(); // its list must not go on updating in the next test
        }
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aDayWhoseEntriesEndTogetherIsNotSaved() throws Exception {
        server.answer("GET", "time-clock/settings", 200, "{\"trackingType\":\"Manual\",\"missingMinutes\":60}");
        new SyncClockSettingAction().start();
        // Syncs the timesheet list for a period p2 first, so the day ts2 is already in the synced
        // history when its detail screen opens.
        ClockPeriodItem period = new ClockPeriodItem();
        period.setId("p2");
        server.answer("GET", "time-clock/time-sheet/list/me", 200, "{\"items\":[{\"id\":\"ts2\",\"date\":\"2026-12-15T00:00:00\"}],\"itemsLeft\":false}");
        new SyncTimesheetHistoryAction(period, null, null, true, false).start();
        // w1 runs from 480 to 720 and w2 from 600 to 720, so the two overlap from 600 and end
        // together at 720.
        server.answer("GET", "time-clock/time-sheet/details/ts2", 200, "{\"id\":\"ts2\",\"date\":\"2026-12-15T00:00:00\",\"canEdit\":true,"
                + "\"workingHistoryDetails\":[{\"id\":\"w1\",\"startMinute\":480,\"endMinute\":720},{\"id\":\"w2\",\"startMinute\":600,\"endMinute\":720}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimesheetDetailActivity.class).putExtra(ActivityHelper.INSTANCE.id(), "ts2");
        org.robolectric.android.controller.ActivityController<TimesheetDetailActivity> screen =
                Robolectric.buildActivity(TimesheetDetailActivity.class, intent).setup();
        Activity day = screen.get();
        try {
            TimeSetup.waitForText(day, "12:00");
            TimeSetup.idle(5);
            day.findViewById(R.id.actionView).performClick();
            TimeSetup.waitForText(day, "Clocked hours should not overlap each other");
            // No update request may be recorded, so the validation must stop the save before
            // anything is sent.
            assertNull(server.last("POST", "time-clock/time-sheet/details/ts2/update"));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void clockHoursShowAgainAfterTheLoadingPlaceholder() throws Exception {
        // Sets a row's title and hours, and keeps its text. It then shows the loading placeholder
        // and sets the same values again, and the text must be identical, so whatever showLoading
        // changes has to be restored by the setters. The hours are doubles, so 17.5 is 17:30.
        ClockInOutView hours = new ClockInOutView(Robolectric.buildActivity(Activity.class).setup().get());
        hours.setIndexTitle(1);
        hours.setClockInTime(9.0);
        hours.setClockOutTime(17.5);
        String shown = text(hours);
        // The entry is loaded again with the same hours.
        hours.showLoading();
        hours.setIndexTitle(1);
        hours.setClockInTime(9.0);
        hours.setClockOutTime(17.5);
        assertEquals(shown, text(hours));
    }
}
