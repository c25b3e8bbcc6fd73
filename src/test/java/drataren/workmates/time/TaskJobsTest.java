/*
 * Drives the task screens under Robolectric against TimeSetup's stub server. Each test registers
 * canned answers, opens a screen, acts through clicks and confirmation dialogs, and then checks
 * either the request the app sent or the resulting view state. Task detail tests go through
 * openTask, which registers the task's GET answer, builds TaskDetailActivity from its intent, and
 * idles until the load has been requested. Confirmations are accepted by pressing txtYes on
 * ShadowDialog's latest dialog, so each press has to follow the click that showed that dialog.
 * Screens the app starts on its own, such as the mandatory-task gate and the survey, are rebuilt
 * from the intent recorded by started.
 */
package drataren.workmates.time;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.R;
import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Shadows;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.task.taskDetail.action.UploadDocumentAction;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskDetail.ui.TaskDocumentItemView;
import drataren.workmates.task.taskDetail.ui.TaskWebRequestActivity;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;
import drataren.workmates.task.taskList.ui.TaskListFragment;

import static drataren.workmates.time.TimeSetup.server;
import static drataren.workmates.time.TimeSetup.waitFor;
import static drataren.workmates.time.TimeSetup.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Task jobs: the task list, doing a task, document requests, the mandatory-tasks gate, surveys. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    @Before
    public void setUp() throws Exception {
        TimeSetup.start();
    }

    @Test
    public void taskListWithSearchAndFilters() throws Exception {
        // The single task is marked visible and assigned to the user, which is what the list must
        // show under its default filters.
        server.answer("GET", "task", 200, "{\"items\":[{\"id\":\"k1\",\"title\":\"Sign the handbook\",\"status\":\"Current\",\"dueDate\":\"2026-12-30T00:00:00\","
                + "\"applicationType\":\"Task\",\"isAssignedToMe\":true,\"isVisible\":true}],\"itemsLeft\":false,\"totalCount\":1}");
        // The home's task tab (HomeActivity itself can't open yet: feed's SyncAnnounceAction takes no null channel).
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the waits below
        // look for them.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskListFragment()).commitNow();

        // Waiting for the request first, and only then for the text, separates a list that never
        // loaded from one that loaded but drew nothing.
        waitFor(() -> server.last("GET", "task") != null);
        TimeSetup.waitForText(home, "Sign the handbook");

        ((EditText) home.findViewById(R.id.edtSearch)).setText("hand");
        // Typing must trigger a new task GET. The wait reads only the latest request, so the
        // earlier request without a search term cannot satisfy it.
        waitFor(() -> server.last("GET", "task").query.contains("search=hand"));
        home.findViewById(R.id.textFilterMyTasks).performClick();
        // Tapping the my-tasks filter must send isMyTask=false, so the tap leaves that filter
        // switched off.
        waitFor(() -> server.last("GET", "task").query.contains("isMyTask=false"));
    }

    @Test
    public void pullToRefreshStaysAvailableAfterASearchFailsOffline() throws Exception {
        server.answer("GET", "task", 200, "{\"items\":[{\"id\":\"k1\",\"title\":\"Sign the handbook\",\"status\":\"Current\",\"dueDate\":\"2026-12-30T00:00:00\","
                + "\"applicationType\":\"Task\",\"isAssignedToMe\":true,\"isVisible\":true}],\"itemsLeft\":false,\"totalCount\":1}");
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskListFragment()).commitNow();
        TimeSetup.waitForText(home, "Sign the handbook");

        // The device loses its network and the search's sync fails.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved first so the finally block can put it back. Clearing it and
        // sending the connectivity broadcast makes the app treat the device as offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TimeSetup.idle(5);
        // A copy-on-write list holds the failure events, because the subscriber appends to it
        // while the waitFor lambda reads it.
        java.util.List<Object> failed = new java.util.concurrent.CopyOnWriteArrayList<>();
        rx.Subscription events = drataren.android.redux.eventStore.ActionEvent.actionLifecycle.subscribe(e -> {
            if (e instanceof drataren.android.redux.eventStore.OnErrorActionEvent) failed.add(e);
        });
        // try/finally drops the lifecycle subscription and restores the network even when the wait
        // times out.
        try {
            ((EditText) home.findViewById(R.id.edtSearch)).setText("hand");
            waitFor(() -> !failed.isEmpty());
            TimeSetup.idle(5);
        } finally {
            events.unsubscribe();
            Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
            home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            TimeSetup.idle(5);
        }
        // The check comes after connectivity is restored and the looper has idled: the
        // swipe-to-refresh layout must still be enabled after the failed search.
        assertTrue(home.findViewById(R.id.swipeRefreshLayout).isEnabled());
    }

    /**
     * Registers the task's answer before building the activity, so the first load receives it. It
     * then waits for that GET and idles ten times so the response is bound to the views before the
     * caller clicks anything.
     */
    private static Activity openTask(String id, String json) throws Exception {
        server.answer("GET", "task/" + id, 200, json);
        Activity task = Robolectric.buildActivity(TaskDetailActivity.class,
                TaskDetailActivity.getIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        waitFor(() -> server.last("GET", "task/" + id) != null);
        TimeSetup.idle(10);
        return task;
    }

    /** Clicks the view and then "yes" in the confirmation the screen shows. */
    private static void clickAndConfirm(android.view.View view) throws Exception {
        view.performClick();
        // idle(2) lets the confirmation dialog appear before getLatestDialog looks it up.
        TimeSetup.idle(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
    }

    @Test
    public void doATaskCompleteSkipReopen() throws Exception {
        String json = "{\"id\":\"t1\",\"title\":\"Read the policy\",\"status\":\"Current\",\"dueDate\":\"2026-12-30T00:00:00\",\"applicationType\":\"Task\","
                + "\"taskActionOptions\":{\"canComplete\":true,\"canSkip\":true,\"canBackToIncomplete\":true}}";
        Activity task = openTask("t1", json);
        // Waiting for the title confirms the detail response is on screen before Complete is used.
        waitFor(() -> "Read the policy".contentEquals(((android.widget.TextView) task.findViewById(R.id.txtTitle)).getText()));

        // Registered before the click so that the complete request receives an answer reporting
        // the task as Completed.
        server.answer("POST", "task/t1", 200, json.replace("Current", "Completed"));
        TimeSetup.click(task.getWindow().getDecorView(), "Complete");
        // The task's own Complete asks without the more menu's "documents are still uploading" line.
        assertFalse(TimeSetup.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("uploading"));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        waitFor(() -> server.last("POST", "task/t1") != null);
        // Spaces are stripped before comparing, so the check does not depend on how the body is
        // formatted. The body must carry exactly the taskStatus field.
        assertEquals("{\"taskStatus\":\"Completed\"}", server.last("POST", "task/t1").body.replace(" ", ""));

        clickAndConfirm(task.findViewById(R.id.txtActionSkip));
        // The wait reads the last POST body, because the earlier Completed request is also
        // recorded for the same path.
        waitFor(() -> server.last("POST", "task/t1").body.contains("Skipped"));

        // Back to incomplete, from the "more" menu.
        task.findViewById(R.id.imgMoreAction).performClick();
        // Back to incomplete opens a second, separate confirmation. It is looked up after idle(2)
        // so it has replaced the more menu as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.backToIncompleteView).performClick();
        TimeSetup.idle(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        waitFor(() -> server.last("POST", "task/t1").body.contains("Current"));
    }

    @Test
    public void aLongDescriptionReadsInFullAfterReadMore() throws Exception {
        Activity task = openTask("t3", "{\"id\":\"t3\",\"title\":\"Read the rules\",\"status\":\"Current\",\"dueDate\":\"2026-12-30T00:00:00\","
                + "\"applicationType\":\"Task\",\"isDescriptionInHtml\":false,\"description\":\"One\\nTwo\\nThree\\nFour\\nFive\\nSix\\nSeven\"}");
        // The description has seven lines.
        TextView description = task.findViewById(R.id.txtDescriptionName);
        waitFor(() -> task.findViewById(R.id.txtReadMore).isShown());
        // getLineTop(7) is the top of the line after the seventh, which is the height the full
        // text needs. A smaller view height means the text is cut short while Read more is
        // offered.
        assertTrue(description.getHeight() < description.getLayout().getLineTop(7));

        task.findViewById(R.id.txtReadMore).performClick();
        TimeSetup.idle(5);
        assertFalse(task.findViewById(R.id.txtReadMore).isShown());
        // Once expanded, the view is at least as tall as all seven lines, and Read more is gone.
        assertTrue(description.getHeight() >= description.getLayout().getLineTop(7));
    }

    @Test
    public void aReminderDaysAfterTheDueDateReadsInThePlural() throws Exception {
        Activity task = openTask("t4", "{\"id\":\"t4\",\"title\":\"Book the review\",\"status\":\"Current\",\"dueDate\":\"2026-12-30T00:00:00\","
                + "\"applicationType\":\"Task\",\"reminders\":[{\"numberOfUnits\":3,\"unit\":\"DAY\"}]}");
        // A reminder of 3 units of DAY must be shown with the plural wording, after the due date.
        TimeSetup.waitForText(task, "3 days after the due date");
    }

    @Test
    public void completeOnTheWebWhenTheServerAnswers451() throws Exception {
        Activity task = openTask("t2", "{\"id\":\"t2\",\"title\":\"Fill the form\",\"status\":\"Current\",\"dueDate\":\"2026-12-30T00:00:00\",\"applicationType\":\"Task\"}");
        // The 451 answer carries the redirect target that the web screen must later receive.
        server.answer("POST", "task/t2", 451, "{\"redirectUri\":\"https://hr.example/task/t2\"}");
        server.answer("POST", "cookie/create", 200, "{\"cookies\":{\"sid\":\"s1\"},\"path\":\"/\",\"domain\":\"hr.example\"}");

        clickAndConfirm(task.findViewById(R.id.txtComplete));
        waitFor(() -> server.last("POST", "task/t2") != null);
        // After the 451 the app shows a ConfirmActionDialog offering the web. Waiting on that type
        // tells it apart from the Complete confirmation that was already accepted.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmActionDialog);
        // "Go to web".
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();

        Intent web = started(TaskWebRequestActivity.class);
        // The web task screen's extras must contain the redirect address from the 451 answer.
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("https://hr.example/task/t2"));
    }

    @Test
    public void mandatoryTasksGate() throws Exception {
        // Any call answered with 417 "HaveMandatoryTasks" sends the user to the mandatory tasks.
        server.answer("GET", "time-off-request", 417, "{\"error\":\"HaveMandatoryTasks\"}");
        server.answer("GET", "mandatory-task/mytask", 200, "[{\"id\":\"m1\",\"title\":\"Accept the code of conduct\",\"status\":\"Current\","
                + "\"dueDate\":\"2026-12-30T00:00:00\",\"applicationType\":\"Task\"}]");
        // Held while the test runs: the app opens the gate from its current screen, which it tracks only weakly.
        Activity requests = Robolectric.buildActivity(drataren.workmates.timeOff.ui.TimeOffRequestActivity.class).setup().get();

        // The test does not open the gate itself: started returns the intent the app fired for
        // MandatoryTaskActivity, and the gate is built from that intent so its views can be
        // inspected.
        Activity gate = Robolectric.buildActivity(MandatoryTaskActivity.class, started(MandatoryTaskActivity.class)).setup().get();
        // While the tasks load, the gate says what it is in words, not in its format's placeholder.
        assertFalse(((TextView) gate.findViewById(R.id.txtEmptyText)).getText().toString().contains("%s"));

        // The gate loads its own list, so the test waits for that GET before looking for the
        // task's title.
        waitFor(() -> server.last("GET", "mandatory-task/mytask") != null);
        TimeSetup.waitForText(gate, "Accept the code of conduct");
        // The empty view's greeting and text stay hidden above a real task.
        assertFalse(gate.findViewById(R.id.txtDisplayName).isShown() || gate.findViewById(R.id.txtEmptyText).isShown());
        // Kept as the last statement so the requests screen counts as in use until every assertion
        // above has run.
        java.lang.ref.Reference.reachabilityFence(requests);
    }

    @Test
    public void fillInASurvey() throws Exception {
        // The survey answers are its info, a single Toggle field keyed likesWork, an empty emoji
        // map, and a submit endpoint under the Feedback object.
        server.answer("GET", "survey/info", 200, "{\"name\":\"Team pulse\",\"canSubmitSurvey\":true}");
        server.answer("GET", "survey/custom-field", 200,
                "[{\"id\":\"f1\",\"fieldName\":\"likesWork\",\"fieldLabel\":\"Do you like your work?\",\"fieldType\":\"Toggle\"}]");
        server.answer("GET", "survey/emoji-mapper", 200, "{}");
        server.answer("POST", "survey/custom-object/Feedback/submit", 200, "{}");
        Activity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // A task's survey link.
        drataren.workmates.kotlin.task.store.TaskHelper.INSTANCE.processSurvey(from, "https://hr.example/surveys/acme/Feedback/42/Cycle/7/t9", null);
        // The survey screen is the one the link opened, rebuilt from the recorded GeneralActivity
        // intent.
        Activity survey = Robolectric.buildActivity(GeneralActivity.class, started(GeneralActivity.class)).setup().get();
        waitFor(() -> server.last("GET", "survey/emoji-mapper") != null);
        TimeSetup.waitForText(survey, "Team pulse");

        survey.findViewById(R.id.txtNext).performClick();
        TimeSetup.waitForText(survey, "Do you like your work?");
        android.view.View yes = survey.findViewById(R.id.radioYes);
        yes.setPressed(true);
        yes.performClick();
        TimeSetup.idle(10);
        TimeSetup.later();
        survey.findViewById(R.id.txtNext).performClick();
        TimeSetup.idle(2);
        // Next on the last question shows a dialog, and its actionView sends the submit POST.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionView).performClick();

        waitFor(() -> server.last("POST", "survey/custom-object/Feedback/submit") != null);
        String body = server.last("POST", "survey/custom-object/Feedback/submit").body;
        // The submitted body must hold the toggle's answer as true under its field name, plus the
        // task id and object id taken from the link's path.
        assertTrue(body, body.contains("\"likesWork\":true") && body.contains("t9") && body.contains("42"));
        // The info request must also carry the object id from the link, as customObjectId.
        assertTrue(server.last("GET", "survey/info").query.contains("customObjectId=42"));
    }

    @Test
    public void documentRequestUploadAndDeleteAFile() throws Exception {
        // Read permissions are granted before the screen opens, so the upload path runs without
        // asking for them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The answers chain the upload. upload-url returns a storage id and an upload address on
        // the stub server itself, via server.url(), so the file PUT is recorded.
        // save-uploaded-file then returns resource r1, and task/d1/resource attaches it.
        server.answer("POST", "resource/cloud/upload-url", 200,
                "{\"fileName\":\"st-contract.pdf\",\"storageId\":\"st1\",\"uploadUrl\":\"" + server.url() + "storage/st1\"}");
        server.answer("PUT", "storage/st1", 200, "");
        server.answer("POST", "resource/cloud/save-uploaded-file", 200, "{\"resourceId\":\"r1\"}");
        server.answer("POST", "task/d1/resource", 200, "{}");
        server.answer("DELETE", "task/d1/resource/r0", 200, "");
        Activity task = openTask("d1", "{\"id\":\"d1\",\"title\":\"Send your contract\",\"type\":\"DocumentRequest\",\"status\":\"Current\","
                + "\"dueDate\":\"2026-12-30T00:00:00\",\"documents\":[{\"resourceId\":\"r0\",\"name\":\"old.pdf\",\"sizeInBytes\":10}],"
                + "\"taskActionOptions\":{\"canComplete\":true}}");
        // The file is written to the app's cache directory so that a file Uri to it can be handed
        // back as the picker's result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contract.pdf");
        Files.write(file.toPath(), "%PDF-1.4 contract".getBytes());

        // Delete the earlier file.
        TimeSetup.waitForText(task, "old.pdf");
        // find returns the view that shows the name. The loop climbs its parents up to the
        // TaskDocumentItemView row that holds the remove icon.
        android.view.View row = TimeSetup.find(task.getWindow().getDecorView(), "old.pdf");
        while (!(row instanceof TaskDocumentItemView)) row = (android.view.View) row.getParent();
        row.findViewById(R.id.xIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        waitFor(() -> server.last("DELETE", "task/d1/resource/r0") != null);

        // Upload: "other file", the system's document picker hands back the file.
        task.findViewById(R.id.btnUploadFile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOther).performClick();
        // started returns the ACTION_OPEN_DOCUMENT intent the screen fired. receiveResult feeds it
        // back as if the picker had returned the cache file.
        Intent picker = started(Intent.ACTION_OPEN_DOCUMENT);
        Shadows.shadowOf(task).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> server.last("POST", "task/d1/resource") != null);
        // The PUT body must hold the file's bytes, and the attach request must name the resource
        // id returned by save-uploaded-file.
        assertTrue(server.last("PUT", "storage/st1").body.contains("contract"));
        assertTrue(server.last("POST", "task/d1/resource").body.contains("\"resourceId\":\"r1\""));
    }

    @Test
    public void completeTurnsGreenAgainWhenAPickedFileIsRefused() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity task = openTask("d2", "{\"id\":\"d2\",\"title\":\"Send your payslip\",\"type\":\"DocumentRequest\",\"status\":\"Current\","
                + "\"dueDate\":\"2026-12-30T00:00:00\",\"documents\":[{\"resourceId\":\"r0\",\"name\":\"old.pdf\",\"sizeInBytes\":10}],"
                + "\"taskActionOptions\":{\"canComplete\":true}}");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "payslip.zip");
        Files.write(file.toPath(), "zip".getBytes());

        // A kind of file the task does not take: the upload is refused, and old.pdf is still attached.
        task.findViewById(R.id.btnUploadFile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOther).performClick();
        Shadows.shadowOf(task).receiveResult(started(Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The refusal is detected by a view tagged ERROR_UPLOADING appearing anywhere in the
        // window.
        waitFor(() -> task.getWindow().getDecorView().findViewWithTag("ERROR_UPLOADING") != null);
        TimeSetup.idle(2);
        // The colours are compared as ints, which requires the Complete button's background to be
        // a ColorDrawable. After the refusal it must be green again.
        assertEquals(task.getColor(R.color.green), ((ColorDrawable) task.findViewById(R.id.txtComplete).getBackground()).getColor());
    }

    @Test
    public void aDocumentUploadCancelledOnceStartedAttachesNothing() throws Exception {
        server.answer("POST", "resource/cloud/upload-url", 200,
                "{\"fileName\":\"st-c.pdf\",\"storageId\":\"st2\",\"uploadUrl\":\"" + server.url() + "storage/st2\"}");
        server.answer("PUT", "storage/st2", 200, "");
        server.answer("POST", "resource/cloud/save-uploaded-file", 200, "{\"resourceId\":\"r2\"}");
        server.answer("POST", "task/d3/resource", 200, "{}");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.pdf");
        Files.write(file.toPath(), "%PDF-1.4 c".getBytes());
        // The document is built by hand, with its file info pointing at the cache file, so the
        // upload action runs without any screen.
        TaskDocument document = new TaskDocument();
        document.taskId = "d3";
        document.name = "c.pdf";
        document.fileInfo = new ApiFileInfo();
        document.fileInfo.name = "c.pdf";
        document.fileInfo.path = file.getPath();
        document.fileInfo.extension = "pdf";
        document.fileInfo.mimeType = "application/pdf";
        document.fileInfo.fileSize = file.length();
        FileHelper.Cancellation cancellation = new FileHelper.Cancellation();
        UploadDocumentAction upload = new UploadDocumentAction();
        upload.setTaskDocument(document);
        upload.setCancellation(cancellation);

        // Starting before setting the cancel flag means the flag is raised after the action is
        // already under way.
        upload.start();
        // The user cancels the upload that has just started.
        cancellation.isCancel = true;
        // The upload-url request is still expected, so the flag takes effect later in the chain.
        // idle(20) then gives the remaining steps time to run before the test asserts that nothing
        // was attached to the task.
        waitFor(() -> server.last("POST", "resource/cloud/upload-url") != null);
        TimeSetup.idle(20);
        assertNull(server.last("POST", "task/d3/resource"));
    }
}
