/*
 * Drives the profile, directory, kudos, profile-edit, sign-up and picker screens under Robolectric
 * against a local server set up by PeopleJobsTest.start. That server returns the JSON registered
 * with server.answer for each method and path, and records requests that server.last reads back.
 * Most tests register their answers first. They then build an activity, either directly or from
 * the Intent an earlier screen started, which started() hands over. They tap views located by
 * their shown text and check both the screen text and the recorded requests. Every asynchronous
 * step goes through waitFor, and tests that need the employee and organization stores call
 * signInWithDirectory before opening any screen.
 */
package drataren.workmates.people;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import drataren.android.framework.database.store.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.action.DirectLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.BottomBarView;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.org.store.OrganizationStore;
import drataren.workmates.kotlin.employee.model.OrganizationParam;
import drataren.workmates.kotlin.employee.model.OrganizationType;
import drataren.workmates.kotlin.employee.model.SelectEmployeeType;
import drataren.workmates.kotlin.employee.model.SelectExtraModel;
import drataren.workmates.kotlin.employee.ui.OrganizationActivity;
import drataren.workmates.kotlin.employee.ui.SelectEmployeeActivity;
import drataren.workmates.kudos.ui.KudosDetailActivity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.people.ui.PeopleSkillActivity;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.people.ui.peopleEdit.PeopleEditActivity;
import drataren.workmates.people.ui.peopleEdit.SelectManagerActivity;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.workmates.shared.ui.form.PhoneNumberField;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;
import drataren.workmates.social.ui.ReportUserActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import server.StandInServer;

import static drataren.workmates.people.PeopleJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The profile's screens and the directory, through the screens as the app joins them, signed in as E1 (PeopleJobsTest.start). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Employee E2 with only email and workphone readable, which the contact test relies on for its
     * call and e-mail choices. The same string is embedded in signInWithDirectory's employee list,
     * and the admin test splices extra fields in by replacing the exact substring "isActive":true,
     * so changing that part breaks the splice.
     */
    private static final String BOB = "{\"id\":\"E2\",\"firstName\":\"Bob\",\"lastName\":\"Stone\",\"fullName\":\"Bob Stone\",\"isActive\":true,"
            + "\"email\":\"bob@acme.com\",\"workPhone\":\"5550100\",\"permissions\":{\"readableFields\":[\"email\",\"workphone\"]}}";
    /**
     * Replaced before every test by setUp, so answers and recorded requests never carry over
     * between tests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Per the class comment, start also signs in as E1, which is why E2 is the other person
        // and E1 the own profile.
        server = PeopleJobsTest.start();
    }

    @Test
    public void profileTabsAndContactActions() throws Exception {
        // Only readable fields appear as contact choices, so the dialogs below can offer "Work
        // phone" and "Work email" by name.
        server.answer("GET", "employee/E2", 200, BOB);
        server.answer("GET", "employee-post", 200, "{\"items\":[],\"itemsLeft\":false}");
        // The calendar event points at leave status ls1 through leaveStatusId, matching the
        // leave-status/ls1 answer registered next.
        server.answer("GET", "employee/E2/calendar", 200, "[{\"leaveStatusId\":\"ls1\",\"authorId\":\"E2\",\"eventType\":\"LeaveStatusEvent\","
                + "\"status\":\"OutOfOffice\",\"leavingOn\":\"2030-01-06T00:00:00\",\"returningOn\":\"2030-01-08T00:00:00\"}]");
        server.answer("GET", "leave-status/ls1", 200, "{\"id\":\"ls1\",\"authorId\":\"E2\",\"status\":\"OutOfOffice\","
                + "\"leavingOn\":\"2030-01-06T00:00:00\",\"returningOn\":\"2030-01-08T00:00:00\"}");
        Activity profile = profile("E2", "Bob Stone");
        // text() ends every TextView's text with '|', so this matches a TextView whose text ends
        // with the address rather than any longer string.
        waitFor(() -> text(profile.findViewById(R.id.fragmentContainer)).contains("bob@acme.com|"));

        // Call and e-mail offer what the profile may show, each by its name; each opens the phone's own app.
        profile.findViewById(R.id.btnActionCall).performClick();
        // The choices live in a dialog, so the search starts at that dialog's decor view instead
        // of the activity window.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Work phone");
        // started() skips any other started intents until one carries ACTION_DIAL; its data is
        // tel: plus the fixture's work phone.
        assertEquals("tel:5550100", started(Intent.ACTION_DIAL).getDataString());
        profile.findViewById(R.id.btnActionEmail).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Work email");
        assertEquals("mailto:bob@acme.com", started(Intent.ACTION_SENDTO).getDataString());

        // The Posts tab reads Bob's posts; the Calendar tab his calendar, where a leave tells what it is.
        click(profile, "Posts");
        // The null check comes first because last() returns null until a matching request has been
        // recorded; the query must name E2 as author.
        waitFor(() -> server.last("GET", "employee-post") != null && server.last("GET", "employee-post").query.contains("authorId=E2"));
        click(profile, "Calendar");
        waitFor(() -> server.last("GET", "employee/E2/calendar") != null);
        // eventContainer is absent until the Calendar tab renders, so the null check keeps the
        // poll from throwing while it waits.
        waitFor(() -> profile.findViewById(R.id.eventContainer) != null && profile.findViewById(R.id.eventContainer).isShown());
        profile.findViewById(R.id.eventContainer).performClick();
        // The status line is read from the dialog the event click opened; the trailing '|' comes
        // from text().
        waitFor(() -> text(ShadowDialog.getLatestDialog().findViewById(R.id.txtStatus)).equals("Bob Stone will be out of office|"));
    }

    @Test
    public void directoryListsTheSignedInCompanyAndSearches() throws Exception {
        // The directory reads the stores filled here, so this must run before HomeActivity is
        // built.
        signInWithDirectory();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomBarView) home.findViewById(R.id.bottomBarView)).setSelectedItemId(R.id.peopleView);

        // rows() joins full names with '|' in adapter order, which is expected to follow the
        // fixture order E1, E2, E3.
        waitFor(() -> rows(home).equals("Ann Lee|Bob Stone|Cara Diaz|"));
        // "Select all" belongs to the multi-select pickers, not to the directory.
        assertEquals(null, find(home.getWindow().getDecorView(), "Select all"));
        // A name or a filter searches on the server.
        server.answer("POST", "employee/search/profile", 200, "{\"items\":[\"E2\"],\"itemsLeft\":false}");
        ((TextView) home.findViewById(R.id.edtSearch)).setText("bo");
        // The search answer holds only the id E2, so the name shown has to come from the employee
        // already loaded into the store.
        waitFor(() -> rows(home).equals("Bob Stone|"));
        // A substring check, so field order and other fields in the request body do not matter.
        assertTrue(server.last("POST", "employee/search/profile").body.contains("\"search\":\"bo\""));
        click(home, "Locations");
        // Taken right after click(), which has already idled the main looper, so the Locations
        // dialog is the latest one.
        Dialog locations = ShadowDialog.getLatestDialog();
        click(locations.getWindow().getDecorView(), "Boston");
        locations.findViewById(R.id.txtApply).performClick();
        // Boston is location L1 in signInWithDirectory's organization answers, so applying the
        // filter must send its id in locationIds.
        waitFor(() -> server.last("POST", "employee/search/profile").body.contains("\"locationIds\":[\"L1\"]"));
    }

    @Test
    public void kudosReceivedAndGiven() throws Exception {
        signInWithDirectory();
        // One received kudos, given by E1.
        server.answer("GET", "kudos/received-summary/E2", 200, "{\"items\":[{\"id\":\"k1\",\"badge\":{\"id\":\"b1\",\"name\":\"Team Player\"},"
                + "\"givenByEmployeeId\":\"E1\"}],\"itemsLeft\":false,\"totalCount\":1}");
        // One given kudos whose receivers are E1 and E3.
        server.answer("GET", "kudos/given-summary/E2", 200, "{\"items\":[{\"id\":\"k2\",\"badge\":{\"id\":\"b2\",\"name\":\"Helper\"},"
                + "\"receivedEmployeeIds\":[\"E1\",\"E3\"]}],\"itemsLeft\":false,\"totalCount\":1}");
        // Starting from a plain host activity only queues the Intent; the next line builds the
        // kudos screen from that queued Intent with its extras.
        KudosDetailActivity.startActivity(Robolectric.buildActivity(Activity.class).setup().get(), "E2", "Bob Stone");
        Activity kudos = Robolectric.buildActivity(KudosDetailActivity.class, started(KudosDetailActivity.class.getName())).setup().get();

        // A filled list shows no empty text under it.
        waitFor(() -> text(kudos.getWindow().getDecorView()).contains("Team Player|"));
        // Passing the screen text as the message shows the whole screen when the empty text
        // wrongly appears.
        assertFalse(text(kudos.getWindow().getDecorView()), text(kudos.getWindow().getDecorView()).contains("No Kudos"));
        click(kudos, "Given");
        // The expected line uses the first names that the directory fixture gives E1 and E3,
        // matching receivedEmployeeIds.
        waitFor(() -> text(kudos.getWindow().getDecorView()).contains("To Ann and Cara|"));
    }

    @Test
    public void editProfileWithManagerSkillAndPhotoThenSave() throws Exception {
        signInWithDirectory();
        // canChangeManager and skills.canUpdate let the edit screen offer the manager and skill
        // rows used below; only first and last name are editable.
        server.answer("GET", "employee/E1", 200, "{\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"fullName\":\"Ann Lee\","
                + "\"isActive\":true,\"startDate\":\"2020-01-06T00:00:00\",\"canChangeManager\":true,\"canChangePassword\":true,\"skills\":{\"canUpdate\":true},"
                + "\"permissions\":{\"canEdit\":true,\"editableFields\":[\"firstname\",\"lastname\"],\"readableFields\":[\"firstname\",\"lastname\"]}}");
        // E2 is the only eligible manager, so the picker lists just that employee.
        server.answer("GET", "employee/E1/eligible-managers", 200, "[{\"id\":\"E2\"}]");
        // One company skill, named Java, for the skill picker.
        server.answer("GET", "employee-skill-tag", 200, "{\"canCreate\":true,\"skills\":[{\"id\":\"s1\",\"name\":\"Java\"}]}");
        // Answered up front so the photo upload and the final save both get a 200.
        server.answer("POST", "employee/E1/picture", 200, "{}");
        server.answer("PUT", "employee/E1", 200, "{\"id\":\"E1\",\"firstName\":\"Ann\",\"isActive\":true}");
        // The own profile's menu offers the edit screen.
        Activity profile = profile("E1", "Ann Lee");
        // The menu item opens a dialog, and its btnEditProfile starts the edit screen.
        Shadows.shadowOf(profile).clickMenuItem(R.id.mnuEditProfile);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEditProfile).performClick();
        // The edit screen has to be built from the started Intent so that it receives the employee
        // id and other extras.
        Intent editing = started(PeopleEditActivity.class.getName());
        Activity edit = Robolectric.buildActivity(PeopleEditActivity.class, editing).setup().get();
        // Save is enabled only once the form is usable, so the test waits on it before touching
        // any row.
        waitFor(() -> edit.findViewById(R.id.btnSave).isEnabled());

        // Manager: the eligible managers are offered; picking one returns it.
        edit.findViewById(R.id.viewManagerWrapper).performClick();
        // The same Intent object is kept for receiveResult below, which matches the result to this
        // request.
        Intent pick = started(SelectManagerActivity.class.getName());
        Activity managers = Robolectric.buildActivity(SelectManagerActivity.class, pick).setup().get();
        click(managers, "Bob Stone");
        // Hands the picker's result back to the edit screen as its activity result, standing in
        // for the picker finishing.
        Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(managers).getResultIntent());
        // The manager row shows the picked manager's name, taken from the directory fixture.
        waitFor(() -> text(edit.findViewById(R.id.txtManagerName)).equals("Bob Stone|"));

        // Skill: picked from the company's skills.
        waitFor(() -> edit.findViewById(R.id.addSkillView).isShown());
        edit.findViewById(R.id.addSkillView).performClick();
        Intent skills = started(PeopleSkillActivity.class.getName());
        Activity skill = Robolectric.buildActivity(PeopleSkillActivity.class, skills).setup().get();
        click(skill, "Java");
        // The header action confirms the skill selection and sets the picker's result Intent read
        // on the next line.
        skill.findViewById(R.id.headerActionView).findViewById(R.id.txtAction).performClick();
        Shadows.shadowOf(edit).receiveResult(skills, Activity.RESULT_OK, Shadows.shadowOf(skill).getResultIntent());

        // Photo: chosen from the phone's documents.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A real 8 by 8 PNG in the cache directory gives the file URI something the edit screen
        // can decode into a bitmap.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.viewAvatar).performClick();
        // The avatar dialog's choose action starts ACTION_OPEN_DOCUMENT, which the next line
        // answers with the file's URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtChoose).performClick();
        Shadows.shadowOf(edit).receiveResult(started(Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A BitmapDrawable in the avatar view shows that the chosen file was decoded and
        // displayed.
        waitFor(() -> ((ImageView) edit.findViewById(R.id.viewAvatar)).getDrawable() instanceof BitmapDrawable);

        edit.findViewById(R.id.btnSave).performClick();
        waitFor(() -> server.last("PUT", "employee/E1") != null);
        // Spaces are stripped so the checks below do not depend on how the JSON is spaced.
        String saved = server.last("PUT", "employee/E1").body.replace(" ", "");
        // The single save must carry both the picked manager id E2 and the skill name.
        assertTrue(saved, saved.contains("\"managerId\":\"E2\"") && saved.contains("\"name\":\"Java\""));
        // The photo goes in its own request to the picture endpoint, apart from the PUT.
        assertTrue(server.last("POST", "employee/E1/picture") != null);
        // The screen closes itself once the save succeeds.
        waitFor(edit::isFinishing);
    }

    @Test
    public void editProfileLeftUnchangedClosesWithoutAsking() throws Exception {
        signInWithDirectory();
        // positionId P1 is the Engineer position loaded by signInWithDirectory, which the position
        // row is expected to show.
        server.answer("GET", "employee/E1", 200, "{\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"fullName\":\"Ann Lee\",\"positionId\":\"P1\","
                + "\"isActive\":true,\"permissions\":{\"canEdit\":true,\"editableFields\":[\"firstname\"]}}");
        Activity profile = profile("E1", "Ann Lee");
        Shadows.shadowOf(profile).clickMenuItem(R.id.mnuEditProfile);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEditProfile).performClick();
        Activity edit = Robolectric.buildActivity(PeopleEditActivity.class, started(PeopleEditActivity.class.getName())).setup().get();
        // Waiting for the position text as well ensures the form is fully filled, so cancel
        // compares against the loaded values.
        waitFor(() -> edit.findViewById(R.id.btnSave).isEnabled()
                && text(edit.findViewById(R.id.txtPosition).findViewById(R.id.text)).equals("Engineer|"));

        edit.findViewById(R.id.btnCancel).performClick();

        // Asserted straight away, without waitFor, because an unchanged form is expected to close
        // with no confirm dialog.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editProfileKeepsCoreHrFieldsReadOnly() throws Exception {
        signInWithDirectory();
        // positionname is listed as editable here, so the disabled position field below is caused
        // by the core HR answer and not by permissions.
        server.answer("GET", "employee/E1", 200, "{\"id\":\"E1\",\"firstName\":\"Ann\",\"fullName\":\"Ann Lee\",\"isActive\":true,"
                + "\"permissions\":{\"canEdit\":true,\"editableFields\":[\"firstname\",\"positionname\"]}}");
        // This answer marks core HR as active, which is what keeps position read-only.
        server.answer("GET", "Directory/iscorehrpresent", 200, "{\"tenantId\":1,\"isActive\":true}");
        Activity profile = profile("E1", "Ann Lee");
        Shadows.shadowOf(profile).clickMenuItem(R.id.mnuEditProfile);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEditProfile).performClick();
        Activity edit = Robolectric.buildActivity(PeopleEditActivity.class, started(PeopleEditActivity.class.getName())).setup().get();
        waitFor(() -> edit.findViewById(R.id.btnSave).isEnabled() && server.last("GET", "Directory/iscorehrpresent") != null);
        // Runs the UI work posted after the responses arrived, so the enabled states checked next
        // are final.
        ShadowLooper.idleMainLooper();

        assertTrue(edit.findViewById(R.id.txtFirstName).findViewById(R.id.text).isEnabled());
        assertFalse(edit.findViewById(R.id.txtPosition).findViewById(R.id.text).isEnabled());
    }

    @Test
    public void profileMenuOpensHrLinksAnnouncesTheHireReportsAndBlocks() throws Exception {
        // Report and block are offered to testers on a test tenant.
        String settings = "{\"tenant\":{\"isTestTenant\":true,\"applicationSettings\":{\"isWorkmatesEnabled\":true}}}";
        // isTestTenant is one of the two conditions for report and block.
        server.answer("GET", "settings", 200, settings);
        // The signed-in user's email is one PeopleHelper.isTestEmail accepts, the other condition.
        server.answer("GET", "employee/me", 200, "{\"id\":\"E1\",\"fullName\":\"Ann Lee\",\"email\":\"tester01@mail.example\",\"isActive\":true}");
        server.answer("POST", "device", 200, "{}");
        // Signs in with the given token; the settings, employee/me and device answers are
        // registered beforehand for it.
        new DirectLoginAction("token-1").start();
        // Both checks read the state that sign-in fills: the signed-in user and the stored
        // settings.
        waitFor(() -> PeopleHelper.isTestEmail(AuthenticationStore.getUser())
                && SettingHelper.isTestTenant(SettingStore.instance.getSettingsModel()));
        server.answer("GET", "employee/E2", 200, BOB);
        // One HR action, ChangeSalary, with its page address.
        server.answer("GET", "employee/profile/E2/action-urls", 200, "[{\"actionType\":\"ChangeSalary\",\"actionUrl\":\"https://hr.example/salary\"}]");
        server.answer("GET", "new-hire/can-announce", 200, "true");
        // The cookie answer names a session cookie and the domain it applies to.
        server.answer("POST", "cookie/create", 200, "{\"cookies\":{\"sid\":\"abc\"},\"path\":\"/\",\"domain\":\"hr.example\"}");
        server.answer("PUT", "employee/E2/status", 200, "");
        Activity profile = profile("E2", "Bob Stone");

        // An HR action opens its page with the session's cookie.
        Shadows.shadowOf(profile).clickMenuItem(R.id.mnuEditProfile);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The action view gets one child per action URL, so a count of 1 means the single answer
        // has been rendered.
        waitFor(() -> ((ViewGroup) menu.findViewById(R.id.employmentActionView)).getChildCount() == 1);
        ((ViewGroup) menu.findViewById(R.id.employmentActionView)).getChildAt(0).performClick();
        // The web screen receives the page address in its "$url" extra.
        assertEquals("https://hr.example/salary", started(WebRequestActivity.class.getName()).getStringExtra("$url"));
        // The new hire can be announced in a post; the user can be reported.
        Shadows.shadowOf(profile).clickMenuItem(R.id.mnuEditProfile);
        // The same dialog object is expected to be shown again, since the test keeps using menu
        // after the second menu click.
        waitFor(() -> menu.findViewById(R.id.btnAnnounceHire).isShown());
        menu.findViewById(R.id.btnAnnounceHire).performClick();
        // Called only for its check; started() throws if the post screen is never started.
        started(CreatePostActivity.class.getName());
        menu.findViewById(R.id.btnReportUser).performClick();
        started(ReportUserActivity.class.getName());

        // Blocking sets the account inactive and leaves the profile.
        menu.findViewById(R.id.btnRemoveUser).performClick();
        // Blocking asks for confirmation first, and txtYes sends the status change.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        waitFor(() -> server.last("PUT", "employee/E2/status") != null);
        // Lower-cased and stripped of spaces, so only the key, the value and the JSON shape are
        // checked.
        assertEquals("{\"accountstatus\":\"inactive\"}", server.last("PUT", "employee/E2/status").body.replace(" ", "").toLowerCase());
        // The profile closes once the account is set inactive.
        waitFor(profile::isFinishing);
    }

    @Test
    public void adminResetsPasswordChangesRoleAndResendsActivation() throws Exception {
        // Splices the role, the account status and all three admin actions into E2's record, right
        // after "isActive":true.
        server.answer("GET", "employee/E2", 200, BOB.replace("\"isActive\":true,", "\"isActive\":true,\"securityRole\":\"Employee\",\"accountStatus\":\"Active\","
                + "\"availableAdminActions\":{\"canResetPassword\":true,\"canChangeSecurityProfile\":true,\"canResendActivationEmail\":true},"));
        server.answer("POST", "employee/E2/reset-password", 200, "");
        server.answer("PUT", "employee/E2/role", 200, "");
        server.answer("POST", "employee/E2/resend-activation", 200, "");
        Activity profile = profile("E2", "Bob Stone");
        // The admin section appears only once the record with availableAdminActions has loaded;
        // the null check avoids throwing while waiting.
        waitFor(() -> profile.findViewById(R.id.viewUserAdminContainer) != null && profile.findViewById(R.id.viewUserAdminContainer).isShown());

        profile.findViewById(R.id.viewResetPassword).performClick();
        // Each admin action opens a confirm dialog whose btnMain sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMain).performClick();
        waitFor(() -> server.last("POST", "employee/E2/reset-password") != null);
        // The reset asks for an Email cloud id type; spaces are removed before the exact
        // comparison.
        assertEquals("{\"cloudIdType\":\"Email\"}", server.last("POST", "employee/E2/reset-password").body.replace(" ", ""));

        profile.findViewById(R.id.txtChangeRole).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMain).performClick();
        waitFor(() -> server.last("PUT", "employee/E2/role") != null);
        // Compared exactly, with no space stripping: the confirmed change sends HrAdmin while the
        // current role is Employee.
        assertEquals("{\"role\":\"HrAdmin\"}", server.last("PUT", "employee/E2/role").body);

        profile.findViewById(R.id.viewResendActivation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMain).performClick();
        waitFor(() -> server.last("POST", "employee/E2/resend-activation") != null);
    }

    @Test
    public void completeSignUpProfileSignsIn() throws Exception {
        // The create-account token C1 returned here must be sent back by the next request.
        server.answer("POST", "signup/hrcloud", 200, "{\"issuedCreateAccountToken\":\"C1\"}");
        // The logged-on token T9 returned here must be used for the profile request that follows.
        server.answer("POST", "signup/create-account", 200, "{\"loggedOnToken\":\"T9\"}");
        server.answer("GET", "employee/me", 200, "{\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"isActive\":true}");
        // The setup token S1 and privacy id PP1 are expected in the first sign-up body as token
        // and privacyPolicyId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateProfileActivity.class)
                .putExtra("$setupToken", "S1").putExtra("$privacyId", "PP1");
        Activity create = Robolectric.buildActivity(CreateProfileActivity.class, intent).setup().get();

        ((TextView) create.findViewById(R.id.txtFirstName)).setText("Ann");
        ((TextView) create.findViewById(R.id.txtLastName)).setText("Lee");
        ((PhoneNumberField) create.findViewById(R.id.mobilePhoneField)).setNumber("US +1 5550100");
        ((TextView) create.findViewById(R.id.txtPassword)).setText("Secret#2026");
        // Next runs the two sign-up requests, then signs in and starts home; the requests are read
        // only after home has started.
        create.findViewById(R.id.btnNext).performClick();

        started(HomeActivity.class.getName());
        String body = server.last("POST", "signup/hrcloud").body.replace(" ", "");
        assertTrue(body, body.contains("\"firstName\":\"Ann\"") && body.contains("\"token\":\"S1\"") && body.contains("\"privacyPolicyId\":\"PP1\""));
        assertEquals("{\"token\":\"C1\"}", server.last("POST", "signup/create-account").body.replace(" ", ""));
        // The header proves that the token from create-account became the session token.
        assertEquals("T9", server.last("GET", "employee/me").header("Mobile_AuthToken"));
    }

    @Test
    public void employeeAndPositionPickersReturnTheChoice() throws Exception {
        signInWithDirectory();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectExtraModel extra = new SelectExtraModel();
        // With single select, tapping one row returns the choice straight away with no confirm
        // step.
        extra.setSingleSelect(true);
        // Request code 1; the host activity only queues the Intent, and the picker is built from
        // it on the next line.
        SelectEmployeeActivity.Companion.startActivityForResult(host, SelectEmployeeType.ALL, new ArrayList<>(), extra, 1);
        Activity employees = Robolectric.buildActivity(SelectEmployeeActivity.class, started(SelectEmployeeActivity.class.getName())).setup().get();
        click(employees, "Cara Diaz");
        // Row E3 from the directory fixture comes back in the employeeId extra.
        assertEquals("E3", Shadows.shadowOf(employees).getResultIntent().getStringExtra("employeeId"));

        OrganizationParam param = new OrganizationParam();
        param.setSingleSelect(true);
        // The position picker lists the positions loaded by signInWithDirectory, where Engineer is
        // P1.
        OrganizationActivity.Companion.startActivityForResult(host, OrganizationType.POSITION, param, 2);
        Activity positions = Robolectric.buildActivity(OrganizationActivity.class, started(OrganizationActivity.class.getName())).setup().get();
        click(positions, "Engineer");
        assertEquals("P1", Shadows.shadowOf(positions).getResultIntent().getStringExtra("positionId"));
    }

    @Test
    public void newPeopleKeepsEachValueUnderItsName() {
        // The constructor is positional, so this pins which argument lands in which field: first
        // name, last name, position, work email, full name, nickname, personal email, with id E1
        // later on.
        NewPeople ann = new NewPeople("Ann", "Lee", "Engineer", "ann@acme.com", "Ann Lee", "Annie", "ann@home.com", null, null, null, null, null, null, null, null, null,
                true, null, null, null, null, null, null, null, null, "E1", null, null, null, null, null, null, 0, null, null, null, null, null, null);
        // The fields are joined with '|' so one comparison checks all five and shows which one
        // moved.
        assertEquals("Ann Lee|Annie|ann@acme.com|ann@home.com|Engineer",
                ann.fullName + "|" + ann.nickName + "|" + ann.email + "|" + ann.personalEmail + "|" + ann.positionName);
    }

    private Activity profile(String id, String name) throws Exception {
        // Built from the activity's own intent factory, so it gets the same extras the app passes.
        Activity profile = Robolectric.buildActivity(PeopleDetailActivity.class,
                PeopleDetailActivity.getIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        // The header shows the name only after the employee has loaded, so returning here means
        // the profile is ready.
        waitFor(() -> text(profile.findViewById(R.id.viewHeader)).contains(name));
        return profile;
    }

    /** Taps the row that shows this text, once it is shown. */
    private static void click(Activity activity, String text) throws Exception {
        // Starts from the window's decor view so that any shown view in the activity can be
        // matched.
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) throws Exception {
        // Waits until a shown view has exactly this text.
        waitFor(() -> find(root, text) != null);
        // Looked up again because the lambda's result is not kept.
        View row = find(root, text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The climb above reaches the nearest ancestor with a click listener, because list rows
        // often put the listener on a container and not on the text.
        row.performClick();
        // Runs the work the click posted, so a dialog or started Intent is present for the caller.
        ShadowLooper.idleMainLooper();
    }

    /** Signs in as the app does after the sign-in (ActivityStartup.runDefaultAction): the directory and the organization are loaded. */
    private void signInWithDirectory() throws Exception {
        // E2 is the full BOB record; E1 and E3 carry only names, so the store ends up with exactly
        // three employees.
        server.answer("GET", "employee", 200, "{\"items\":[{\"id\":\"E1\",\"firstName\":\"Ann\",\"fullName\":\"Ann Lee\",\"isActive\":true},"
                + BOB + ",{\"id\":\"E3\",\"firstName\":\"Cara\",\"fullName\":\"Cara Diaz\",\"isActive\":true}],\"itemsLeft\":false}");
        // Only E2 has readable fields, matching the BOB record.
        server.answer("GET", "employee/permissions", 200, "{\"items\":[{\"id\":\"E1\"},{\"id\":\"E2\",\"permissions\":{\"readableFields\":[\"email\",\"workphone\"]}},"
                + "{\"id\":\"E3\"}],\"itemsLeft\":false}");
        // All three ids are visible in both the inbox and the directory, so none is filtered out
        // of the list.
        server.answer("GET", "employee/segmentation/visible-employees", 200, "{\"inbox\":[\"E1\",\"E2\",\"E3\"],\"directory\":[\"E1\",\"E2\",\"E3\"]}");
        // P1 Engineer and L1 Boston are the ids the position and location checks in other tests
        // depend on.
        server.answer("GET", "organization/positions", 200, "{\"items\":[{\"id\":\"P1\",\"title\":\"Engineer\",\"isActive\":true}],\"itemsLeft\":false}");
        server.answer("GET", "organization/locations", 200, "{\"items\":[{\"id\":\"L1\",\"title\":\"Boston\",\"isActive\":true}],\"itemsLeft\":false}");
        server.answer("GET", "organization/divisions", 200, "{\"items\":[],\"itemsLeft\":false}");
        server.answer("GET", "organization/departments", 200, "{\"items\":[],\"itemsLeft\":false}");
        // Runs the same startup step as after a sign-in, which requests the employee and
        // organization data answered above.
        ActivityStartup.runDefaultAction(null);
        // Three employees and at least one location show that both stores have loaded before any
        // screen is opened.
        waitFor(() -> StoreFactory.INSTANCE.getStore(EmployeeStore.class).getCurrentState().getEmployeeMap().size() == 3
                && !StoreFactory.INSTANCE.getStore(OrganizationStore.class).getCurrentState().getLocations().isEmpty());
    }

    /** The names the directory lists. */
    private static String rows(Activity home) {
        // Before the directory view exists the list is null, and the loop condition then yields an
        // empty string.
        RecyclerView list = home.findViewById(R.id.recyclerView);
        StringBuilder names = new StringBuilder();
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            // The adapter is cast to DetectRecyclerAdapter to reach getItem; each item is expected
            // to be an EmployeeUIModel.
            Object item = ((drataren.android.framework.common.DetectRecyclerAdapter<?, ?>) list.getAdapter()).getItem(i);
            String name = ((drataren.workmates.kotlin.employee.model.EmployeeUIModel) item).getEmployee().getFullName();
            // Items without a full name are skipped, so they add nothing to the joined string.
            if (name != null) names.append(name).append('|');
        }
        return names.toString();
    }

    /** The next screen the app starts with this action or of this class (others are passed over). */
    static Intent started(String actionOrClass) throws InterruptedException {
        // Up to 400 rounds of 50 ms sleep plus a looper idle, roughly 20 seconds, before giving
        // up.
        for (int i = 0; i < 400; i++) {
            // Drains every queued started Intent, and ones that do not match are dropped, so a
            // later call cannot find them.
            for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (actionOrClass.equals(next.getAction()) || next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName())) return next;
            Thread.sleep(50);
            // Idling the main looper between rounds lets posted work start the activity being
            // waited for.
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError(actionOrClass + " was not started");
    }

    /** The shown view with this text. */
    static View find(View view, String text) {
        // A hidden view prunes its whole subtree, so text on a tab that is not shown is never
        // matched.
        if (view == null || !view.isShown()) return null;
        // An exact match against the view's CharSequence, including styled text, and not a
        // substring; the search is depth-first and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String text(View view) {
        // Only VISIBLE views count, and a hidden group hides everything under it.
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        // A TextView, including subclasses such as buttons and edit fields, adds its text plus '|'
        // without looking further.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Children are joined in order; a group holding "Team Player" and "Helper" gives "Team
            // Player|Helper|".
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
