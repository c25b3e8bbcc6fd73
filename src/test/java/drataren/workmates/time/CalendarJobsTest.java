/*
 * Checks an employee's calendar end to end against the stub server that TimeSetup starts. Canned
 * answers are registered first. A subscriber to the calendar UI source then collects every emitted
 * collection of rows, and only after that does a sync action start the fetch. Every assertion
 * reads the latest emission, not the first, because earlier emissions may hold fewer rows. The
 * same leave status is then loaded twice, first answered with its detail and then with 404, and
 * the calendar rows are expected to drop it.
 */
package drataren.workmates.time;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.LeaveStatusDetail;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.calendar.store.CalendarUISource;
import drataren.workmates.calendar.store.actions.LoadLeaveStatusAction;
import drataren.workmates.calendar.store.actions.SyncCalendarAction;
import drataren.workmates.social.models.constants.LeaveStatusType;

import static drataren.workmates.time.TimeSetup.server;
import static drataren.workmates.time.TimeSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An employee's calendar and leave status, through the actions and the source that the people detail's calendar tab uses. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    @Before
    public void setUp() throws Exception {
        // The static server and waitFor imported below belong to TimeSetup, so it has to be
        // started before each test uses them.
        TimeSetup.start();
    }

    @Test
    public void employeeCalendarAndLeaveStatus() throws Exception {
        // The answer holds three events for E2: a leave spanning several days, a birthday, and an
        // anniversary whose date is already past.
        server.answer("GET", "employee/E2/calendar", 200, "[{\"leaveStatusId\":\"ls1\",\"authorId\":\"E2\",\"eventType\":\"LeaveStatusEvent\",\"status\":\"OutOfOffice\","
                + "\"leavingOn\":\"2030-01-06T00:00:00\",\"returningOn\":\"2030-01-08T00:00:00\"},"
                + "{\"authorId\":\"E2\",\"eventType\":\"Birthday\",\"date\":\"2030-03-01T00:00:00\"},"
                + "{\"authorId\":\"E2\",\"eventType\":\"Anniversary\",\"date\":\"2020-03-01T00:00:00\"}]");
        server.answer("GET", "leave-status/ls1", 200, "{\"id\":\"ls1\",\"status\":\"OutOfOffice\",\"leavingOn\":\"2030-01-06\",\"returningOn\":\"2030-01-08\"}");
        List<Collection<CalendarEventUIModel>> shown = new ArrayList<>();
        // Subscribing before the sync starts means no emission is missed. Each emission is
        // appended, so the last element is the current state of the calendar.
        new CalendarUISource().dataSource("E1", "E2", false).subscribe(shown::add);

        new SyncCalendarAction(false, "E2").start();

        // The threshold is at least two rows, not an exact count, so the wait ends once the events
        // have been turned into rows, however many days the leave expands to.
        waitFor(() -> !shown.isEmpty() && shown.get(shown.size() - 1).size() >= 2);
        // The sync must send a date range. The recorded query of the calendar GET is checked for
        // both bounds and is also used as the failure message.
        String query = server.last("GET", "employee/E2/calendar").query;
        assertTrue(query, query.contains("fromDate=") && query.contains("toDate="));
        // The leave's days, each as a row, and the birthday.
        Collection<CalendarEventUIModel> rows = shown.get(shown.size() - 1);
        assertTrue(rows.stream().anyMatch(r -> r.event.eventType == EventType.Birthday));
        // A one-day event already past shows no row (not one dated today).
        assertTrue(rows.stream().noneMatch(r -> r.event.eventType == EventType.Anniversary));
        // The leave runs from its leaving day to its returning day, so it yields several rows that
        // share id ls1. Counting at least two shows it was split per day.
        assertTrue(rows.stream().filter(r -> "ls1".equals(r.event.getId())).count() >= 2);

        // The leave status' detail.
        List<LeaveStatusDetail> details = new ArrayList<>();
        // The detail stream is subscribed before the load starts so its result is caught. Each
        // emitted set is flattened into details.
        StoreFactory.get(CalendarStore.class).statusDetailChanged(false).subscribe(set -> details.addAll(set.toList()));
        new LoadLeaveStatusAction(false, "ls1").start();
        waitFor(() -> details.stream().anyMatch(d -> "ls1".equals(d.getId())));
        // findFirst().get() cannot throw here, because the wait above only ends once a detail with
        // id ls1 is present.
        assertEquals(LeaveStatusType.OutOfOffice, details.stream().filter(d -> "ls1".equals(d.getId())).findFirst().get().status);

        // A leave status the server no longer has leaves the calendar.
        server.answer("GET", "leave-status/ls1", 404, "{\"error\":\"NotFound\"}");
        // The wait reads the newest calendar emission, so it only passes if the source emits again
        // after the 404 without any ls1 row.
        new LoadLeaveStatusAction(false, "ls1").start();
        waitFor(() -> shown.get(shown.size() - 1).stream().noneMatch(r -> "ls1".equals(r.event.getId())));
    }
}
