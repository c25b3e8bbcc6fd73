/*
 * Runs the time-off screens under Robolectric against TimeSetup's stub server. Most tests register
 * canned JSON answers, build an activity, click through, and poll until the expected request is
 * recorded; then they check its query, its body or the text shown. Where a click launches another
 * screen, started returns that Intent and the test builds the next activity from it. Tests cover
 * the requests list with filters and balances, the native request flow from type to dates to
 * details, and the web route when the form has custom fields. They also cover approving and
 * denying tasks (one step needing a signature), cancelling, the who-is-out list, and two
 * view-level checks.
 */
package drataren.workmates.time;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.EditText;

import java.util.GregorianCalendar;

import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.android.framework.database.store.StoreFactory;
import drataren.workmates.kotlin.employee.action.SyncEmployeeAction;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.share.adapter.MonthViewHolder;
import drataren.workmates.kotlin.share.model.MonthUIModel;
import drataren.workmates.timeOff.ui.PeopleLeaveActivity;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.task.taskDetail.ui.TaskCommentActivity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.timeOff.ui.AddTimeOffActivity;
import drataren.workmates.timeOff.ui.TimeOffLeaveActivity;
import drataren.workmates.timeOff.ui.TimeOffLeaveTypeActivity;
import drataren.workmates.timeOff.ui.TimeOffRequestActivity;

import static drataren.workmates.time.TimeSetup.server;
import static drataren.workmates.time.TimeSetup.text;
import static drataren.workmates.time.TimeSetup.waitFor;
import static drataren.workmates.time.TimeSetup.find;
import static drataren.workmates.time.TimeSetup.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Time-off jobs: requests and balances, requesting time off, approving/denying/cancelling, who is out. */
@RunWith(RobolectricTestRunner.class)
public class TimeOffJobsTest {
    @Before
    public void setUp() throws Exception {
        TimeSetup.start();
    }

    @Test
    public void theRequestsTabBarIsDrawnForItsSelectionNotch() {
        // No server answers are needed: the check is on the view's flag right after setup.
        Activity requests = Robolectric.buildActivity(TimeOffRequestActivity.class).setup().get();
        // The bar has no background, so Android runs its onDraw (the notch) only if it clears willNotDraw.
        assertFalse(requests.findViewById(R.id.indGroup).willNotDraw());
    }

    @Test
    public void requestsAndBalances() throws Exception {
        // One pending Vacation request. Both visible types are answered so that the type filter
        // can offer Sick leave (t2).
        server.answer("GET", "time-off-request", 200, "{\"items\":[{\"id\":\"r1\",\"timeOffTypeId\":\"t1\",\"timeOffTypeName\":\"Vacation\","
                + "\"startDate\":\"2026-12-20T00:00:00\",\"endDate\":\"2026-12-22T00:00:00\",\"approvalStatus\":\"Pending\",\"numberOfDays\":3}],"
                + "\"itemsLeft\":false,\"totalCount\":1}");
        server.answer("GET", "time-off/time-off-type/visible-types", 200,
                "[{\"typeId\":\"t1\",\"typeName\":\"Vacation\",\"isActive\":true},{\"typeId\":\"t2\",\"typeName\":\"Sick leave\",\"isActive\":true}]");
        server.answer("GET", "employee-time-off-balance", 200,
                "{\"items\":[{\"id\":\"b1\",\"typeId\":\"t1\",\"type\":\"Vacation\",\"availableDays\":12.5,\"currentBalanceDays\":15}]}");

        Activity activity = Robolectric.buildActivity(TimeOffRequestActivity.class).setup().get();
        TimeSetup.waitForText(activity, "Vacation");

        // Filter by status: the Statuses filter, Approved, Apply; then by type.
        TimeSetup.click(activity.getWindow().getDecorView(), "Statuses");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TimeSetup.click(dialog.getWindow().getDecorView(), "Approved");
        dialog.findViewById(R.id.txtApply).performClick();
        // Applying must query again with approvalStatus=Approved, and waitFor retries until the
        // latest request has it.
        waitFor(() -> server.last("GET", "time-off-request").query.contains("approvalStatus=Approved"));
        TimeSetup.click(activity.getWindow().getDecorView(), "Time Off Types");
        android.app.Dialog types = ShadowDialog.getLatestDialog();
        TimeSetup.click(types.getWindow().getDecorView(), "Sick leave");
        types.findViewById(R.id.txtApply).performClick();
        waitFor(() -> server.last("GET", "time-off-request").query.contains("timeOffTypeIds=t2"));
        // The type filter applied later must keep the status filter, so both parameters appear in
        // the last request.
        assertTrue(server.last("GET", "time-off-request").query.contains("approvalStatus=Approved"));

        // The Balances tab.
        TimeSetup.click(activity.getWindow().getDecorView(), "Balances");
        waitFor(() -> server.last("GET", "employee-time-off-balance") != null);
        // 12.5 is availableDays, not currentBalanceDays (15), so the Balances tab shows the
        // available days.
        TimeSetup.waitForText(activity, "12.5");
    }

    @Test
    public void requestTimeOffNatively() throws Exception {
        // has-custom-field answering false chooses the native flow; the web test below answers
        // true.
        server.answer("GET", "time-off/has-custom-field", 200, "false");
        server.answer("GET", "time-off/field-permissions", 200, "{\"canCreateFieldNames\":[\"xDescription\"]}");
        server.answer("GET", "time-off/time-off-type/visible-types", 200,
                "[{\"typeId\":\"t1\",\"typeName\":\"Vacation\",\"isActive\":true,\"temporalTrackingType\":\"Day\"}]");
        server.answer("GET", "employee-time-off-balance", 200, "{\"items\":[{\"id\":\"b1\",\"typeId\":\"t1\",\"type\":\"Vacation\",\"availableDays\":10}]}");
        // The period check answers one working day for type t1 and employee E1, and the holiday
        // lookup is answered under that employee's path.
        server.answer("POST", "time-off/dates/leave-request-period", 200, "{\"employeeId\":\"E1\",\"timeOffTypeId\":\"t1\",\"dateEntries\":["
                + "{\"date\":\"2026-12-21T00:00:00\",\"selectedNumberOfDays\":1,\"isWorkingDay\":true}]}");
        server.answer("GET", "time-off/holidays/E1", 200, "[]");
        server.answer("POST", "time-off/v2/create", 200, "{}");
        Activity requests = Robolectric.buildActivity(TimeOffRequestActivity.class).setup().get();

        // "+" asks the server whether the form has custom fields; it has none: the type picker opens.
        requests.findViewById(R.id.imgAdd).performClick();
        // The "+" click only launches the type picker, and each later step is built from the
        // Intent the previous step started.
        Intent next = started(TimeOffLeaveTypeActivity.class);

        // Type.
        Activity types = Robolectric.buildActivity(TimeOffLeaveTypeActivity.class, next).setup().get();
        waitFor(() -> find(types.getWindow().getDecorView(), "Vacation") != null);
        TimeSetup.click(types.getWindow().getDecorView(), "Vacation");
        next = started(TimeOffLeaveActivity.class);

        // Dates (the calendar's picked range), apply: the server checks the period.
        next.putExtra("$startDate", new GregorianCalendar(2026, 11, 21).getTime()).putExtra("$endDate", new GregorianCalendar(2026, 11, 21).getTime());
        Activity dates = Robolectric.buildActivity(TimeOffLeaveActivity.class, next).setup().get();
        // Apply sends the period check and launches the details screen.
        dates.findViewById(R.id.applyView).performClick();
        next = started(AddTimeOffActivity.class);

        // Details, then send.
        Activity details = Robolectric.buildActivity(AddTimeOffActivity.class, next).setup().get();
        waitFor(() -> server.last("POST", "time-off/dates/leave-request-period") != null);
        // Idling after the period check lets its answer fill the form before the description is
        // typed.
        TimeSetup.idle(10);
        ((EditText) details.findViewById(R.id.edtDesc)).setText("Family trip");
        details.findViewById(R.id.txtAction).performClick();
        waitFor(() -> server.last("POST", "time-off/v2/create") != null);
        String body = server.last("POST", "time-off/v2/create").body;
        // The body must carry the picked type, the typed description and the checked day.
        assertTrue(body, body.contains("\"timeOffTypeId\":\"t1\"") && body.contains("Family trip") && body.contains("2026-12-21"));
        // The details screen finishes once the request is sent.
        waitFor(details::isFinishing);
    }

    @Test
    public void typePickerShowsTheRemainingBalance() throws Exception {
        server.answer("GET", "time-off/time-off-type/visible-types", 200,
                "[{\"typeId\":\"t1\",\"typeName\":\"Vacation\",\"isActive\":true,\"temporalTrackingType\":\"Day\"}]");
        // Only currentBalanceDays is given, and the picker must show it as 15 days remaining.
        server.answer("GET", "employee-time-off-balance", 200, "{\"items\":[{\"id\":\"b1\",\"typeId\":\"t1\",\"type\":\"Vacation\",\"currentBalanceDays\":15}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeOffLeaveTypeActivity.class).putExtra("$employeeId", "E1");

        Activity types = Robolectric.buildActivity(TimeOffLeaveTypeActivity.class, intent).setup().get();

        TimeSetup.waitForText(types, "15 days remaining");
    }

    @Test
    public void aFailedHolidayCheckShowsItsMessage() throws Exception {
        // The period check succeeds, but the holiday GET fails with 400.
        server.answer("POST", "time-off/dates/leave-request-period", 200, "{\"employeeId\":\"E1\",\"timeOffTypeId\":\"t1\",\"dateEntries\":["
                + "{\"date\":\"2026-12-21T00:00:00\",\"selectedNumberOfDays\":1,\"isWorkingDay\":true}]}");
        server.answer("GET", "time-off/holidays/E1", 400, "{\"errorMessage\":\"No holiday calendar\"}");
        // Employee, type, by-day flag and dates are passed as the extras the type picker would
        // otherwise supply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeOffLeaveActivity.class)
                .putExtra("$employeeId", "E1").putExtra("$typeId", "t1").putExtra("$byDay", true)
                .putExtra("$startDate", new GregorianCalendar(2026, 11, 21).getTime()).putExtra("$endDate", new GregorianCalendar(2026, 11, 21).getTime());
        Activity dates = Robolectric.buildActivity(TimeOffLeaveActivity.class, intent).setup().get();

        dates.findViewById(R.id.applyView).performClick();

        // The errorMessage from the failed holiday answer must reach the dates screen.
        TimeSetup.waitForText(dates, "No holiday calendar");
    }

    @Test
    public void requestTimeOffOnTheWebWhenTheFormHasCustomFields() throws Exception {
        server.answer("GET", "time-off/has-custom-field", 200, "true");
        // time-off/create returns the web form's address, and cookie/create returns cookies for
        // its domain.
        server.answer("POST", "time-off/create", 200, "{\"timeOffUrl\":\"https://hr.example/time-off/new\"}");
        server.answer("POST", "cookie/create", 200, "{\"cookies\":{\"sid\":\"s1\"},\"path\":\"/\",\"domain\":\"hr.example\"}");
        Activity requests = Robolectric.buildActivity(TimeOffRequestActivity.class).setup().get();

        requests.findViewById(R.id.imgAdd).performClick();

        Intent web = started(WebRequestActivity.class);
        // Matches against the extras' string form, so the address may sit under any key.
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("https://hr.example/time-off/new"));
    }

    /**
     * Builds a pending TimeOff task whose single step s1 is the current step, of the given type,
     * with approve, deny and cancel all allowed; the id is repeated as the step's taskId. Values
     * are joined into the JSON as is, so id and stepType must not contain quotes.
     */
    private static String approvalTask(String id, String stepType) {
        return "{\"id\":\"" + id + "\",\"title\":\"Vacation request\",\"applicationType\":\"TimeOff\",\"approvalStatus\":\"Pending\","
                + "\"currentStepId\":\"s1\",\"approvalSteps\":[{\"stepId\":\"s1\",\"taskId\":\"" + id + "\",\"type\":\"" + stepType + "\"}],"
                + "\"taskActionOptions\":{\"approvalTaskOptions\":{\"canApprove\":true,\"canDeny\":true,\"canCancel\":true}}}";
    }

    @Test
    public void approveWithACommentAndDenyWithASignature() throws Exception {
        server.answer("GET", "task/k1", 200, approvalTask("k1", "Approval"));
        server.answer("POST", "task/k1/action", 200, "{}");
        Activity detail = Robolectric.buildActivity(TaskRequestDetailActivity.class,
                TaskRequestDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "k1", null, ApplicationType.TIME_OFF)).setup().get();
        waitFor(() -> server.last("GET", "task/k1") != null);
        // Waiting for the Approve text makes sure the task's options have loaded before clicking.
        TimeSetup.waitForText(detail, "Approve");

        TimeSetup.click(detail.getWindow().getDecorView(), "Approve");
        // Approve opens a comment screen, and its action posts the comment together with the
        // approval.
        Activity comment = Robolectric.buildActivity(TaskCommentActivity.class, started(TaskCommentActivity.class)).setup().get();
        ((EditText) comment.findViewById(R.id.edtComment)).setText("Enjoy");
        comment.findViewById(R.id.txtAction).performClick();
        waitFor(() -> server.last("POST", "task/k1/action") != null);
        String body = server.last("POST", "task/k1/action").body;
        assertTrue(body, body.contains("\"comment\":\"Enjoy\"") && body.contains("\"actionType\":\"Approve\""));
        // The comment screen finishes after the action is sent.
        waitFor(comment::isFinishing);

        // A step that needs a signature: deny, comment, then sign with the typed name.
        server.answer("GET", "task/k2", 200, approvalTask("k2", "ApprovalAndSignature"));
        server.answer("POST", "task/k2/action", 200, "{}");
        Activity detail2 = Robolectric.buildActivity(TaskRequestDetailActivity.class,
                TaskRequestDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "k2", null, ApplicationType.TIME_OFF)).setup().get();
        waitFor(() -> server.last("GET", "task/k2") != null);
        TimeSetup.waitForText(detail2, "Deny");
        TimeSetup.click(detail2.getWindow().getDecorView(), "Deny");
        Activity comment2 = Robolectric.buildActivity(TaskCommentActivity.class, started(TaskCommentActivity.class)).setup().get();
        ((EditText) comment2.findViewById(R.id.edtComment)).setText("Busy week");
        comment2.findViewById(R.id.txtAction).performClick();
        // For an ApprovalAndSignature step, sending the comment opens the signature screen instead
        // of posting at once.
        Activity sign = Robolectric.buildActivity(SignatureActivity.class, started(SignatureActivity.class)).setup().get();
        // Tapping the name fills in the signature, and the body must carry that name as
        // userSignature.
        sign.findViewById(R.id.txtUsername).performClick();
        sign.findViewById(R.id.txtAction).performClick();
        waitFor(() -> server.last("POST", "task/k2/action") != null);
        body = server.last("POST", "task/k2/action").body;
        assertTrue(body, body.contains("\"actionType\":\"Deny\"") && body.contains("Busy week") && body.contains("\"userSignature\":\"Ann Lee\""));
    }

    @Test
    public void cancelARequest() throws Exception {
        server.answer("GET", "time-off/details/r1", 200, "{\"id\":\"r1\",\"title\":\"Vacation\",\"approvalStatus\":\"Approved\","
                + "\"taskActionOptions\":{\"approvalTaskOptions\":{\"canCancel\":true}}}");
        server.answer("POST", "time-off/details/r1/cancel", 200, "{}");
        // The detail screen is opened by request id r1 with no task id, so it loads from
        // time-off/details rather than task/.
        Activity detail = Robolectric.buildActivity(TaskRequestDetailActivity.class,
                TaskRequestDetailActivity.getIntent(RuntimeEnvironment.getApplication(), null, "r1", ApplicationType.TIME_OFF)).setup().get();
        waitFor(() -> server.last("GET", "time-off/details/r1") != null);
        TimeSetup.idle(10);

        // The more-actions menu is a dialog, and choosing cancel opens a second, confirmation
        // dialog; each is reached through getLatestDialog.
        detail.findViewById(R.id.imgMoreAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelRequestView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();

        waitFor(() -> server.last("POST", "time-off/details/r1/cancel") != null);
    }

    @Test
    public void whoIsOutTodayAndUpcoming() throws Exception {
        server.answer("GET", "employee/E2", 200, "{\"id\":\"E2\",\"firstName\":\"Bob\",\"lastName\":\"Stone\",\"fullName\":\"Bob Stone\",\"isActive\":true}");
        // The employee is synced into EmployeeStore first, and the test waits until the store
        // holds E2, so the list can show that employee's full name.
        new SyncEmployeeAction("E2").start();
        waitFor(() -> StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState().getEmployeeMap().containsKey("E2"));
        // Today and upcoming are answered as two separate requests that differ only in their query
        // flags.
        server.answer("GET", "time-off/who-is-out-of-office?page=all&todayOnly=true&upcomingOnly=false", 200,
                "{\"today\":{\"items\":[{\"employeeId\":\"E2\",\"timeOffType\":\"Vacation\"}]}}");
        server.answer("GET", "time-off/who-is-out-of-office?page=all&todayOnly=false&upcomingOnly=true", 200,
                "{\"upcoming\":{\"items\":[{\"date\":\"2026-12-24T00:00:00\",\"leaves\":[{\"employeeId\":\"E2\",\"timeOffType\":\"Sick\"}]}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleLeaveActivity.class);

        TimeSetup.loadSettings();
        Activity out = Robolectric.buildActivity(PeopleLeaveActivity.class, intent).setup().get();

        TimeSetup.waitForText(out, "Bob Stone");
        // At least one who-is-out request must have been recorded under the bare path.
        assertNotNull(server.last("GET", "time-off/who-is-out-of-office"));
    }

    @Test
    public void aMonthOfSixWeekRowsShowsItsLastDays() throws Exception {
        // August 2026 starts on a Saturday: with Sunday first, the 30th and 31st fall in a sixth week row.
        android.view.View month = android.view.LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get())
                .inflate(R.layout.view_month_item, null);
        // Locale.US and Sunday as the first weekday fix the grid layout whatever the machine's
        // locale is.
        new MonthViewHolder(month, java.util.Locale.US, java.util.Calendar.SUNDAY)
                .bindModel(new MonthUIModel(new GregorianCalendar(2026, java.util.Calendar.AUGUST, 1).getTime(), java.util.Calendar.AUGUST, 2026));
        // The check needs 30 and 31 as adjacent cells in the text, which only happens if the sixth
        // row is shown.
        assertTrue(text(month), text(month).contains("|30|31|"));
    }
}
