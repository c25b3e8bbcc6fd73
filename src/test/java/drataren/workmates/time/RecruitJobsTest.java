/*
 * Opens the recruiting screen under Robolectric against stub answers for applicants, jobs and
 * their status lists, all registered in setUp before any activity is built. Each test drives the
 * UI through TimeSetup helpers that click a view by its visible text. It then asserts on the
 * request the screen sent, read back as the server's last recorded call for that method and path.
 * A test may register another answer for a call before building the activity, as the
 * unlisted-status test does for the applicant list. Screens that the app starts are checked
 * through the intent returned by started.
 */
package drataren.workmates.time;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.R;
import drataren.workmates.recruit.ui.RecruitActivity;
import drataren.workmates.shared.ui.activity.WebRequestActivity;

import static drataren.workmates.time.TimeSetup.server;
import static drataren.workmates.time.TimeSetup.started;
import static drataren.workmates.time.TimeSetup.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recruiting jobs: jobs and applicants with their filters, opening one on the web, contacting an applicant. */
@RunWith(RobolectricTestRunner.class)
public class RecruitJobsTest {
    @Before
    public void setUp() throws Exception {
        TimeSetup.start();
        // Applicant a1 has status s1, which the statuses answer lists, so it is shown. Its phone
        // number is what the dial check in the contact test looks for.
        server.answer("GET", "applicant", 200, "{\"items\":[{\"id\":\"a1\",\"firstName\":\"Cara\",\"lastName\":\"Diaz\",\"email\":\"cara@mail.example\","
                + "\"phone\":\"5551234\",\"jobTitle\":\"Baker\",\"statusId\":\"s1\"}],\"itemsLeft\":false,\"totalCount\":1}");
        // The status ids here are what the filter queries carry: choosing "Hired" must send
        // statuses=s2, and choosing the job status "Closed" must send jobStatusIds=closed.
        server.answer("GET", "applicant/statuses", 200, "[{\"id\":\"s1\",\"title\":\"New\"},{\"id\":\"s2\",\"title\":\"Hired\"}]");
        server.answer("GET", "job", 200, "{\"items\":[{\"id\":\"j1\",\"jobTitle\":\"Head Baker\",\"jobStatusId\":\"open\"}],\"itemsLeft\":false,\"totalCount\":1}");
        server.answer("GET", "job/statuses", 200, "[{\"id\":\"open\",\"name\":\"Open\"},{\"id\":\"closed\",\"name\":\"Closed\"}]");
    }

    @Test
    public void applicantsAndJobsWithFilters() throws Exception {
        Activity recruit = Robolectric.buildActivity(RecruitActivity.class).setup().get();
        TimeSetup.waitForText(recruit, "Cara Diaz");
        // The menu starts closed: its rows and its dimmed cover are out of sight.
        android.graphics.Rect seen = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when a view has no visible area on screen. The whole
        // OR is therefore false only if both menu rows are off screen and the menu content is not
        // shown.
        assertFalse(recruit.findViewById(R.id.txtJob).getGlobalVisibleRect(seen) || recruit.findViewById(R.id.txtApplicant).getGlobalVisibleRect(seen)
                || recruit.findViewById(R.id.menuContentView).isShown());

        // Applicants by status.
        TimeSetup.click(recruit.getWindow().getDecorView(), "Statuses");
        // getLatestDialog returns the most recently shown dialog, so it is read right after the
        // click that opened the filter.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimeSetup.click(dialog.getWindow().getDecorView(), "Hired");
        dialog.findViewById(R.id.txtApply).performClick();
        // The filter takes effect only after Apply. The wait polls the last applicant GET until
        // its query carries the chosen status id.
        waitFor(() -> server.last("GET", "applicant").query.contains("statuses=s2"));

        // Jobs, by status: the title opens the menu.
        recruit.findViewById(R.id.headerView).findViewById(R.id.txtTitle).performClick();
        TimeSetup.later();
        // The same two views are checked the other way round: once the title is clicked and
        // later() has run, the job row must have on-screen area and the menu content must be
        // shown.
        assertTrue(recruit.findViewById(R.id.txtJob).getGlobalVisibleRect(seen) && recruit.findViewById(R.id.menuContentView).isShown());
        recruit.findViewById(R.id.txtJob).performClick();
        // Waiting for the job's title confirms that the job list has replaced the applicants, so
        // the next "Statuses" click opens the job filter rather than the applicant one.
        TimeSetup.waitForText(recruit, "Head Baker");
        TimeSetup.click(recruit.getWindow().getDecorView(), "Statuses");
        Dialog jobDialog = ShadowDialog.getLatestDialog();
        TimeSetup.click(jobDialog.getWindow().getDecorView(), "Closed");
        jobDialog.findViewById(R.id.txtApply).performClick();
        // The job filter sends the chosen status id under its own parameter name, not the
        // applicant one.
        waitFor(() -> server.last("GET", "job").query.contains("jobStatusIds=closed"));
    }

    @Test
    public void anApplicantWhoseStatusIsNotListedIsLeftOut() throws Exception {
        // The second applicant has status s9, which the statuses answer from setUp does not list.
        // Only the applicant with a listed status is expected to appear.
        server.answer("GET", "applicant", 200, "{\"items\":[{\"id\":\"a1\",\"firstName\":\"Cara\",\"lastName\":\"Diaz\",\"statusId\":\"s1\"},"
                + "{\"id\":\"a2\",\"firstName\":\"Eli\",\"lastName\":\"Fox\",\"statusId\":\"s9\"}],\"itemsLeft\":false,\"totalCount\":2}");
        Activity recruit = Robolectric.buildActivity(RecruitActivity.class).setup().get();
        TimeSetup.waitForText(recruit, "Cara Diaz");
        // Checking for absence only after the first applicant is on screen ensures the list has
        // loaded, so the check cannot pass just because nothing is drawn yet.
        assertFalse(TimeSetup.text(recruit).contains("Eli Fox"));
    }

    @Test
    public void openOnTheWebAndContactAnApplicant() throws Exception {
        // Both link answers are bare JSON strings, not objects.
        server.answer("GET", "applicant/a1/url", 200, "\"https://hr.example/applicants/a1\"");
        server.answer("GET", "applicant/a1/new-email-url", 200, "\"https://hr.example/applicants/a1/email\"");
        server.answer("POST", "cookie/create", 200, "{\"cookies\":{\"sid\":\"s1\"},\"path\":\"/\",\"domain\":\"hr.example\"}");
        Activity recruit = Robolectric.buildActivity(RecruitActivity.class).setup().get();
        TimeSetup.waitForText(recruit, "Cara Diaz");

        TimeSetup.click(recruit.getWindow().getDecorView(), "Cara Diaz");
        Intent web = started(WebRequestActivity.class);
        // The extras of the started web screen must hold the applicant's page with
        // hideNavigationBar=true appended as a query parameter. The extras string also serves as
        // the failure message.
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("https://hr.example/applicants/a1?hideNavigationBar=true"));

        // Contact: email through the web, call through the phone app.
        recruit.findViewById(R.id.imgMore).performClick();
        // The more menu is opened before each contact choice, and getLatestDialog then returns
        // that fresh dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEmail).performClick();
        web = started(WebRequestActivity.class);
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("https://hr.example/applicants/a1/email"));
        recruit.findViewById(R.id.imgMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        // Call hands off to the phone app with an ACTION_DIAL intent instead of placing the call.
        // Its data is checked only for the leading digits of the applicant's phone number.
        Intent call = started(Intent.ACTION_DIAL);
        assertTrue(String.valueOf(call.getData()), String.valueOf(call.getData()).contains("555"));
    }
}
