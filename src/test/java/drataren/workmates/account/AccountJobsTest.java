package drataren.workmates.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import drataren.workmates.R;
import drataren.workmates.account.action.ValidateResetPasswordAction;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.account.ui.RoutingActivity;
import drataren.workmates.account.ui.WebLoginActivity;
import drataren.workmates.company.action.GetAcceptInviteAction;
import drataren.workmates.company.ui.PrivacyPolicyActivity;
import drataren.workmates.group.ui.ChannelDetailActivity;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.action.OpenSentIntroductionAction;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.invite.ui.InviteByEmailActivity;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.auth.ui.ChangeAccountActivity;
import drataren.workmates.kotlin.auth.ui.SetPasswordActivity;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.share.activity.AppLinkActivity;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.ui.ChangePasswordActivity;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.ui.EnterPassCodeActivity;
import drataren.workmates.setting.ui.PrivacyPolicyDialog;
import drataren.workmates.setting.ui.SettingPrivacyActivity;
import drataren.workmates.setting.ui.SettingTimeActivity;
import drataren.workmates.setting.ui.SettingsActivity;
import drataren.workmates.setting.ui.TermConditionDialog;
import drataren.workmates.setting.ui.passcodeLock.ChangePasscodeActivity;
import drataren.workmates.setting.ui.passcodeLock.PasscodeLockActivity;
import drataren.workmates.setting.ui.passcodeLock.SetPasscodeActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.infrastructure.framework.GcmActivity;
import drataren.workmates.shared.ui.activity.ExternalWebRequestActivity;
import rx.Observable;

import static drataren.workmates.account.AccountSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account part's jobs through the app's own screens and actions, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Test
    public void forgotPasswordSendsTheInstructions() throws Exception {
        start();
        server.answer("POST", "password/forgot", 204, "");
        Activity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        intro.findViewById(R.id.btnSignIn).performClick();
        Dialog signIn = dialogWith(R.id.txtEmail);
        ((EditText) signIn.findViewById(R.id.txtEmail)).setText("ann@acme.com");
        signIn.findViewById(R.id.btnForgotPassword).performClick();
        Dialog dialog = dialogWith(R.id.btnSendInstruction);
        assertTrue(text(dialog.findViewById(R.id.viewBody)).contains("ann@acme.com"));
        dialog.findViewById(R.id.btnSendInstruction).performClick();
        assertJson("{email:'ann@acme.com',androidAppId:'drataren.workmates'}", request("POST", "password/forgot").body);
    }

    @Test
    public void resetPasswordLinkSetsTheNewPassword() throws Exception {
        start();
        server.answer("POST", "password/reset/validate", 200, "{}");
        server.answer("POST", "password/reset", 200, "{\"token\":\"tmp-1\"}");
        RoutingActivity.startActivity(Robolectric.buildActivity(IntroductionActivity.class).setup().get(), Uri.parse("workmates://password?userId=U1&token=R1"));
        Robolectric.buildActivity(RoutingActivity.class, started(RoutingActivity.class)).setup();
        assertJson("{userId:'U1',token:'R1',androidAppId:'drataren.workmates'}", request("POST", "password/reset/validate").body);
        // RoutingActivity sends the check at create but subscribes to its answer (a subject without replay) at resume, on a new
        // thread: an answer that comes first is lost and the screen stays (the app's own race, seen when an earlier test in the
        // JVM has warmed the way and the answer comes within setup). While the screen has not gone on, the check is sent again.
        Intent set = started(SetPasswordActivity.class, () -> new ValidateResetPasswordAction("U1", "R1").start());
        Activity screen = Robolectric.buildActivity(SetPasswordActivity.class, set).setup().get();
        assertTrue(text(screen.findViewById(android.R.id.content)).contains("Reset"));
        setPassword(screen, "Secret#123");
        screen.findViewById(R.id.actionView).performClick();
        assertJson("{userId:'U1',token:'R1',newPassword:'Secret#123',cloudIdType:'Email',androidAppId:'drataren.workmates'}",
                request("POST", "password/reset").body);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // The dialog shows its message and its one action (no empty title or extra action rows).
        assertEquals("Your password has been reset successfully.|OK|", text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().findViewById(R.id.actionView).performClick();
        assertEquals("tmp-1", AuthenticationStore.instance.tempAccessToken);
    }

    @Test
    public void activationLinkOpensSetUpAndVerificationLinkVerifies() throws Exception {
        start();
        server.answer("GET", "account/activation-status", 200, "{\"userName\":\"ann@acme.com\",\"cloudIdType\":\"Email\"}");
        AppLinkActivity.Companion.setAppLinkUrl("https://app.acme.com/Start/#/Activation/U1/A1");
        Robolectric.buildActivity(IntroductionActivity.class).setup();
        Activity screen = Robolectric.buildActivity(SetPasswordActivity.class, started(SetPasswordActivity.class)).setup().get();
        assertEquals("userId=U1&activationToken=A1", last("GET", "account/activation-status").query);
        assertTrue(text(screen.findViewById(R.id.txtAccount)).contains("ann@acme.com"));
        // Activation asks for the privacy policy first, then sets the password with the activation token.
        server.answer("POST", "account/activate", 200, "{\"token\":\"tmp-2\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMain).performClick();
        setPassword(screen, "Secret#123");
        screen.findViewById(R.id.actionView).performClick();
        assertJson("{userId:'U1',activationToken:'A1',newPassword:'Secret#123',androidAppId:'drataren.workmates'}",
                request("POST", "account/activate").body);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.actionView).performClick();
        assertEquals("tmp-2", AuthenticationStore.instance.tempAccessToken);

        server.answer("POST", "account/user-info", 200, "{\"employeeId\":\"E1\"}");
        server.answer("POST", "account/verify-user", 200, "{}");
        AppLinkActivity.Companion.setAppLinkUrl("https://app.acme.com/Authentication/VerifyCloudId?user=U1&token=V1&cloudIdType=Email");
        Robolectric.buildActivity(IntroductionActivity.class).setup();
        assertJson("{userId:'U1',token:'V1',cloudIdType:'Email'}", request("POST", "account/verify-user").body);
    }

    @Test
    public void signUpByInvitationAcceptsThePolicyCreatesTheProfileAndSignsIn() throws Exception {
        start();
        server.answer("GET", "signup/INV1/accept", 200, "{\"invitedEmail\":\"bo@acme.com\",\"signupFlow\":\"Invite\",\"invitationToken\":\"IT1\"}");
        server.answer("GET", "signup/privacy-policy", 200, "{\"id\":\"PP1\",\"name\":\"Privacy\",\"content\":\"<p>We keep it safe</p>\"}");
        server.answer("PUT", "signup/IT1/invitation", 200, "{\"setupToken\":\"ST1\"}");
        server.answer("POST", "signup/hrcloud", 200, "{\"issuedCreateAccountToken\":\"CA1\"}");
        server.answer("POST", "signup/create-account", 200, "{\"loggedOnToken\":\"token-2\"}");
        server.answer("GET", "employee/me", 200, "{\"id\":\"E2\",\"firstName\":\"Bo\",\"lastName\":\"Berg\",\"isActive\":true}");
        server.answer("GET", "settings", 200, "{}");
        ActivityStartup.startSignUpActivity(Robolectric.buildActivity(IntroductionActivity.class).setup().get(), "INV1");
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started(PrivacyPolicyActivity.class)).setup().get();
        request("GET", "signup/privacy-policy");
        // The invite comes on a subject without replay; the local stand-in answers the screen's own request before the
        // screen's subscription (made on a new thread at resume) is in place, so the screen's action is run once more.
        idle(5);
        new GetAcceptInviteAction("INV1").start();
        idle(5);
        policy.findViewById(R.id.btnAccept).performClick();
        assertJson("{email:'bo@acme.com',signupFlow:'Invite',privacyPolicyId:'PP1',isPrivacyPolicyAccepted:true}", request("PUT", "signup/IT1/invitation").body);

        Activity profile = Robolectric.buildActivity(CreateProfileActivity.class, started(CreateProfileActivity.class)).setup().get();
        ((EditText) profile.findViewById(R.id.txtFirstName)).setText("Bo");
        ((EditText) profile.findViewById(R.id.txtLastName)).setText("Berg");
        ((EditText) profile.findViewById(R.id.mobilePhoneField).findViewById(R.id.text)).setText("5551234567");
        profile.findViewById(R.id.btnNext).performClick();
        String body = request("POST", "signup/hrcloud").body;
        assertTrue(body, body.contains("\"token\":\"ST1\"") && body.contains("\"privacyPolicyId\":\"PP1\"") && body.contains("\"firstName\":\"Bo\""));
        assertJson("{token:'CA1'}", request("POST", "signup/create-account").body);
        waitFor(() -> "token-2".equals(AuthStore.Companion.getInstance().getApiToken()));
        started(HomeActivity.class);
    }

    @Test
    public void microsoftAdpAndMercatorSignInsOpenTheProvidersPage() throws Exception {
        start();
        server.answer("GET", "account/adp-authorization-url", 200, "\"https://adp.example.com/auth?client=wm\"");
        server.answer("GET", "account/mercator-authorization-url", 200, "\"https://mercator.example.com/login\"");
        Activity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        intro.findViewById(R.id.btnSignIn).performClick();
        Dialog signIn = dialogWith(R.id.btnOffice);
        signIn.findViewById(R.id.btnOffice).performClick();
        String office = started(ExternalWebRequestActivity.class).getStringExtra("$url");
        assertTrue(office, office.startsWith("https://login.microsoftonline.com/common/oauth2/authorize?response_type=code")
                && office.endsWith("&redirect_uri=" + server.url() + "office365/callback"));
        signIn.findViewById(R.id.btnADP).performClick();
        assertEquals("https://adp.example.com/auth?client=wm", started(WebLoginActivity.class).getStringExtra("$url"));
        assertEquals("clientApp=Workmates&clientType=Workforce&marketPlace=US", last("GET", "account/adp-authorization-url").query);

        AppLinkActivity.Companion.setAppLinkUrl("https://app.hrcloud.com/mercator/mobile-app");
        Robolectric.buildActivity(IntroductionActivity.class).setup().pause().resume();
        assertEquals("https://mercator.example.com/login", started(WebLoginActivity.class).getStringExtra("$url"));
    }

    @Test
    public void microsoftSignInSendsTheCodeOfTheRedirect() throws Exception {
        start();
        ActivityController<IntroductionActivity> intro = Robolectric.buildActivity(IntroductionActivity.class).setup();
        intro.get().findViewById(R.id.btnSignIn).performClick();
        dialogWith(R.id.btnOffice).findViewById(R.id.btnOffice).performClick();
        intro.pause();
        Activity office = Robolectric.buildActivity(ExternalWebRequestActivity.class, started(ExternalWebRequestActivity.class)).setup().get();
        WebView web = office.findViewById(R.id.wvRequest);
        // The sign-in page sends the browser on to the redirect with the code percent-encoded.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "office365/callback?code=M1%2BR2%2F3&session_state=S1");
        assertTrue(office.isFinishing());
        intro.resume();
        String body = request("POST", "Account/login/oauth").body;
        assertEquals(body, "M1+R2/3", com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("accessToken").getAsString());
    }

    @Test
    public void microsoftSignInTakesNoCodeFromAnotherSite() throws Exception {
        start();
        Robolectric.buildActivity(IntroductionActivity.class).setup().get().findViewById(R.id.btnSignIn).performClick();
        dialogWith(R.id.btnOffice).findViewById(R.id.btnOffice).performClick();
        Activity office = Robolectric.buildActivity(ExternalWebRequestActivity.class, started(ExternalWebRequestActivity.class)).setup().get();
        WebView web = office.findViewById(R.id.wvRequest);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.onboarding-tips.example/start?code=T1");
        assertFalse(office.isFinishing());
    }

    @Test
    public void adpSignInTakesTheCodeOfTheRedirectToTheServerOnly() throws Exception {
        start();
        server.answer("GET", "account/adp-authorization-url", 200, "\"https://adp.example.com/auth?client=wm\"");
        ActivityController<IntroductionActivity> intro = Robolectric.buildActivity(IntroductionActivity.class).setup();
        intro.get().findViewById(R.id.btnSignIn).performClick();
        dialogWith(R.id.btnADP).findViewById(R.id.btnADP).performClick();
        intro.pause();
        Activity adp = Robolectric.buildActivity(WebLoginActivity.class, started(WebLoginActivity.class)).setup().get();
        WebView web = adp.findViewById(R.id.wvAdpLogin);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // A help page on another site, whose address has a code of its own, is no redirect of the sign-in.
        client.shouldOverrideUrlLoading(web, navigation("https://www.onboarding-tips.example/start?code=T1"));
        assertFalse(adp.isFinishing());
        client.shouldOverrideUrlLoading(web, navigation(server.url() + "adp/callback?code=A1"));
        assertTrue(adp.isFinishing());
        intro.resume();
        assertEquals("A1", com.google.gson.JsonParser.parseString(request("POST", "Account/login/oauth").body).getAsJsonObject().get("accessToken").getAsString());
    }

    @Test
    public void notificationCentreListsMarksReadAndCountsUnseen() throws Exception {
        signIn("{}");
        server.answer("GET", "notification", 200, "{\"itemsLeft\":false,\"items\":[{\"id\":\"N1\",\"type\":\"TaskDueSoonReminder\","
                + "\"numberOfDueSoonTasks\":2,\"createdOn\":\"2026-12-15T10:00:00Z\",\"isRead\":false},{\"id\":\"N2\",\"type\":\"Comment\","
                + "\"postId\":\"P1\",\"groupId\":\"G1\",\"commentId\":\"C1\",\"createdOn\":\"2026-12-14T10:00:00Z\",\"isRead\":false},"
                + "{\"id\":\"N3\",\"type\":\"BirthdayPostBundled\",\"isAutoGeneratedPost\":true,\"displayPostContent\":\"Happy birthday!\","
                + "\"notificationMessage\":{\"messageTemplate\":\"A Birthday has been posted in {channelName}.\",\"messageData\":{\"channelName\":\"Sales\"}},"
                + "\"createdOn\":\"2026-12-13T10:00:00Z\",\"isRead\":true}]}");
        server.answer("GET", "notification/report", 200, "{\"unseenCount\":3}");
        server.answer("POST", "notification/mark-seen", 200, "");
        server.answer("PUT", "notification/N2/read", 200, "");
        server.answer("POST", "notification/mark-read", 200, "");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.notificationList);
        request("GET", "notification/report");
        idle(5);
        assertEquals("3|", text(home.findViewById(R.id.txtNotification)));
        home.findViewById(R.id.imgNotification).performClick();
        // The bell starts the drawer's slide, which moves only as frames are drawn (none under Robolectric): it is ended here.
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.END, false);
        waitFor(() -> list.getChildCount() > 1);
        assertTrue(text(list), text(list).startsWith("You have 2 tasks due soon.|"));
        // A row that adds its post's text sets it off from the message.
        waitFor(() -> text(list).contains("A birthday has been posted in Sales: Happy birthday!|"));
        assertJson("{cutoffNotificationId:'N1'}", request("POST", "notification/mark-seen").body);
        assertEquals("", text(home.findViewById(R.id.txtNotification)));
        // A tap opens the comment the notification names and marks it read once.
        list.getChildAt(1).findViewById(R.id.swipeLayout).performClick();
        Intent detail = started(FeedDetailActivity.class);
        assertEquals("P1", detail.getStringExtra("feedId"));
        assertEquals("C1", ((DataParams) detail.getSerializableExtra("dataParams")).getCommentId());
        request("PUT", "notification/N2/read");
        idle(5);
        assertEquals(1, server.requests().stream().filter(r -> r.method.equals("PUT") && r.path.equals("notification/N2/read")).count());
        home.findViewById(R.id.txtAllRead).performClick();
        assertJson("{cutoffNotificationId:'N1'}", request("POST", "notification/mark-read").body);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheScreenItNames() throws Exception {
        signIn("{}");
        // Robolectric gives each test a new Application but keeps the classes' statics: ActivityStartup initializes once in
        // the JVM, and its sign-in saves the token the push service reads in the first test's Application only. The session's
        // token is saved in this test's Application, as that sign-in does (ActivityStartup._saveSession).
        RuntimeEnvironment.getApplication().getSharedPreferences("wm_api_token", Context.MODE_PRIVATE).edit()
                .putString("apiToken", AuthStore.Companion.getInstance().getApiToken()).commit();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Map<String, String> data = new HashMap<>();
        data.put("alert", "Ann posted in Runners");
        data.put("custom", "{\"a\":\"{\\\"groupId\\\":\\\"G1\\\"}\"}");
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ann posted in Runners", Shadows.shadowOf(shown).getContentText());
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(GcmActivity.class, tap).setup();
        Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
        assertEquals("G1", started(ChannelDetailActivity.class).getStringExtra("$groupId"));
    }

    @Test
    public void moreMenuSignOutDeletesTheDeviceAndReturnsToTheIntroduction() throws Exception {
        signIn("{}");
        server.answer("GET", "employee/E1", 200, "{\"id\":\"E1\",\"fullName\":\"Ann Lee\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}");
        String device = new com.google.gson.JsonParser().parse(request("POST", "device").body).getAsJsonObject().get("deviceIdentifier").getAsString();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.moreView).performClick();
        idle(5);
        waitFor(() -> text(home.findViewById(R.id.txtName)).contains("Ann Lee"));
        home.findViewById(R.id.settingView).performClick();
        started(SettingsActivity.class);
        Thread.sleep(700); // the menu takes one tap each 0.7 s (wall clock)
        home.findViewById(R.id.logOutView).performClick();
        idle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("token-1", request("DELETE", "device/" + device).header("Mobile_AuthToken"));
        started(IntroductionActivity.class);
        waitFor(() -> !AuthenticationStore.isAuthenticated());
    }

    @Test
    public void settingsTurnANotificationOnAndOffAndSetTheReminderTime() throws Exception {
        signIn("{\"push\":{\"comments\":false},\"email\":{\"comments\":false},"
                + "\"task\":{\"dueSoonReminderNotificationTime\":\"09:00:00\",\"dueSoonRepeatedReminderRepeatedDays\":\"31\"}}");
        server.answer("PUT", "settings/email/comments", 200, "");
        server.answer("PUT", "settings/task/due-soon-reminders", 200, "");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        request("GET", "settings");
        idle(5);
        settings.findViewById(R.id.commentView).performClick();
        Activity comments = Robolectric.buildActivity(GeneralActivity.class, started(GeneralActivity.class)).setup().get();
        CompoundButton email = comments.findViewById(R.id.switchEmail);
        assertFalse(email.isChecked());
        email.setPressed(true);
        email.performClick();
        assertEquals("", request("PUT", "settings/email/comments").body);
        server.answer("DELETE", "settings/email/comments", 200, "");
        email.performClick();
        request("DELETE", "settings/email/comments");

        settings.findViewById(R.id.scheduleView).performClick();
        Activity time = Robolectric.buildActivity(SettingTimeActivity.class, started(SettingTimeActivity.class)).setup().get();
        time.findViewById(R.id.txtSat).performClick();
        time.findViewById(R.id.btnTimeSave).performClick();
        assertJson("{notificationTime:'9:00:00',repeatedDays:'63'}", request("PUT", "settings/task/due-soon-reminders").body);
        waitFor(time::isFinishing);
    }

    @Test
    public void settingsChangeTheAccountEmailAndPhone() throws Exception {
        signIn("{}");
        server.answer("GET", "employee/E1", 200, "{\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"ann@acme.com\","
                + "\"accountPhone\":\"+1 5551234567\",\"availableAdminActions\":{\"canEditAccountInfo\":true}}");
        server.answer("POST", "employee/account/change", 200, "");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> text(settings.findViewById(R.id.emailView)).contains("ann@acme.com"));
        settings.findViewById(R.id.emailView).performClick();
        Activity change = Robolectric.buildActivity(ChangeAccountActivity.class, started(ChangeAccountActivity.class)).setup().get();
        ((EditText) change.findViewById(R.id.accountView).findViewById(R.id.edtAccount)).setText("ann.lee@acme.com");
        ((EditText) change.findViewById(R.id.confirmView).findViewById(R.id.edtAccount)).setText("ann.lee@acme.com");
        ((EditText) change.findViewById(R.id.passwordView).findViewById(R.id.edtPassword)).setText("Secret#123");
        change.findViewById(R.id.actionView).performClick();
        assertJson("{employeeId:'E1',password:'Secret#123',newEmail:'ann.lee@acme.com',androidAppId:'drataren.workmates'}",
                request("POST", "employee/account/change").body);

        settings.findViewById(R.id.phoneView).performClick();
        Activity phone = Robolectric.buildActivity(ChangeAccountActivity.class, started(ChangeAccountActivity.class)).setup().get();
        ((EditText) phone.findViewById(R.id.accountView).findViewById(R.id.edtAccount)).setText("5559876543");
        ((EditText) phone.findViewById(R.id.confirmView).findViewById(R.id.edtAccount)).setText("5559876543");
        ((EditText) phone.findViewById(R.id.passwordView).findViewById(R.id.edtPassword)).setText("Secret#123");
        Thread.sleep(1000); // the header's action takes one tap a second (wall clock)
        phone.findViewById(R.id.actionView).performClick();
        waitFor(() -> last("POST", "employee/account/change").body.contains("newAccountPhone"));
        assertJson("{employeeId:'E1',password:'Secret#123',newAccountPhone:'+1 5559876543',androidAppId:'drataren.workmates'}",
                last("POST", "employee/account/change").body);
    }

    @Test
    public void changePasswordFromSettingsIsSavedOnlyOnline() throws Exception {
        signIn("{}");
        server.answer("GET", "employee/E1", 200, "{\"id\":\"E1\",\"fullName\":\"Ann Lee\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"canChangePassword\":true}");
        server.answer("POST", "password/change", 204, "");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.moreView).performClick();
        // More loads the user's profile, which lets E1 change the password.
        waitFor(() -> Boolean.TRUE.equals(AuthenticationStore.getUser().canChangePassword));
        home.get().findViewById(R.id.settingView).performClick();
        Intent settingsIntent = started(SettingsActivity.class);
        home.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        settings.get().findViewById(R.id.changePassword).performClick();
        Intent changeIntent = started(ChangePasswordActivity.class);
        settings.pause();
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeIntent).setup().get();
        ((EditText) change.findViewById(R.id.currentPassword)).setText("Old#12345");
        ((EditText) change.findViewById(R.id.newPassword)).setText("Secret#123");
        ((EditText) change.findViewById(R.id.confirmPassword)).setText("Secret#123");
        View save = change.findViewById(R.id.btnSave);
        waitFor(save::isEnabled);
        setOnline(false);
        waitFor(() -> !save.isEnabled());
        setOnline(true);
        waitFor(save::isEnabled);
        save.performClick();
        assertJson("{oldPassword:'Old#12345',newPassword:'Secret#123'}", request("POST", "password/change").body);
        waitFor(change::isFinishing);
    }

    @Test
    public void privacyPolicyFromMoreShowsThePolicy() throws Exception {
        signIn("{}");
        server.answer("GET", "signup/latest-privacy-policy", 200, "{\"id\":\"PP1\",\"content\":\"<p>We keep it safe</p>\"}");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.moreView).performClick();
        waitFor(() -> home.get().findViewById(R.id.privacyView) != null);
        home.get().findViewById(R.id.privacyView).performClick();
        Intent intent = started(SettingPrivacyActivity.class);
        home.pause();
        ActivityController<SettingPrivacyActivity> policy = Robolectric.buildActivity(SettingPrivacyActivity.class, intent).create();
        WebView web = policy.get().findViewById(R.id.wvPrivacy);
        Shadows.shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // pages finish loading, as on a device
        policy.start().postCreate(null).resume().visible();
        waitFor(() -> Shadows.shadowOf(web).getLastLoadData() != null);
        String page = new String(Base64.decode(Shadows.shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page, page.contains("<p>We keep it safe</p>") && !page.contains("{{"));
    }

    /** The device's network goes off or on as Android tells it: the active network, then the connectivity broadcast. */
    private static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!online ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void newPrivacyPolicyAndTermsAreAcceptedWhenTheServerAsks() throws Exception {
        signIn("{}");
        // Every settings answer with a policy 406 makes the app start UpdatePrivacyAction or UpdateTermConditionAction
        // (NetworkHelper), which sets the store's flag for that policy false on a thread of its own. Several settings requests
        // get that answer (this screen's, and the re-syncs of screens that earlier tests left resumed), and one handled late,
        // after Accept, set the flag false again after the accepted policy had set it true (the app's own race), so the check
        // in accept() never read true. Each Accept is tapped only once the store has had a false flag for each settings
        // request that the server took while it answered with that 406: none is still on its way.
        AtomicInteger privacyAsked = falseFlags(SettingStore.instance.obsAcceptPrivacy);
        server.answer("GET", "settings", 406, "{\"error\":\"NewPublishedPrivacyPolicy\"}");
        int privacyAnswers = server.requests().size();
        server.answer("GET", "signup/latest-privacy-policy", 200, "{\"id\":\"PP2\",\"name\":\"Privacy\",\"content\":\"<p>v2</p>\"}");
        server.answer("GET", "terms-conditions/latest", 200, "{\"id\":\"TC2\",\"name\":\"Terms\",\"content\":\"<p>v2</p>\"}");
        server.answer("POST", "privacy-policy/accept", 200, "");
        server.answer("POST", "terms-conditions/accept", 200, "");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Dialog privacy = policyShown(PrivacyPolicyDialog.class, "signup/latest-privacy-policy", () -> { });
        AtomicInteger termsAsked = falseFlags(SettingStore.instance.obsAcceptTermCondition);
        int termsAnswers = server.requests().size();
        server.answer("GET", "settings", 406, "{\"error\":\"NewPublishedTermsAndConditions\"}");
        waitForEachAnswer(privacyAsked, privacyAnswers, termsAnswers);
        accept(privacy, SettingStore.instance.obsAcceptPrivacy);
        request("POST", "privacy-policy/accept");
        // The screens drop a request for the terms that comes while the privacy dialog is still held (UIHelper.showTermConditionDialog),
        // and the settings sync that brought it may not be sent again (the app's own race): while no terms dialog shows, the screen
        // is paused and resumed, as when another app's dialog covers it for a moment, and its resume checks the policies again.
        Dialog terms = policyShown(TermConditionDialog.class, "terms-conditions/latest", () -> settings.pause().resume());
        int settledAnswers = server.requests().size();
        server.answer("GET", "settings", 200, "{}");
        waitForEachAnswer(termsAsked, termsAnswers, settledAnswers);
        accept(terms, SettingStore.instance.obsAcceptTermCondition);
        request("POST", "terms-conditions/accept");
        waitFor(() -> !terms.isShowing());
    }

    /**
     * The dialog of that type once it shows the policy it fetched (its Accept acts from then on). It is looked for among the
     * dialogs shown, not taken as the last one: screens that earlier tests left resumed sign in again once a policy is
     * accepted, and their progress dialog can come up over it.
     */
    private static Dialog policyShown(Class<? extends Dialog> type, String path, Runnable again) throws InterruptedException {
        waitFor(() -> last("GET", path) != null && showing(type) != null
                && Shadows.shadowOf((WebView) showing(type).findViewById(R.id.wvInfo)).getLastLoadedUrl() != null,
                () -> { if (showing(type) == null) again.run(); });
        return showing(type);
    }

    private static Dialog showing(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && dialog.isShowing()) return dialog;
        return null;
    }

    /**
     * Taps the dialog's Accept. The dialog reads the server's answer from its action once the action has completed, but the
     * store takes that answer on a thread of its own, at times later (the dialog then stays open, and so would it on a
     * device): the main thread waits here until the store has it.
     */
    private static void accept(Dialog dialog, Observable<Boolean> accepted) throws InterruptedException {
        dialog.findViewById(R.id.btnMain).performClick();
        for (int i = 0; i < 400 && !accepted.toBlocking().first(); i++) Thread.sleep(50);
        assertTrue(accepted.toBlocking().first());
    }

    /** Counts the false values that a store's policy flag takes from now on (the value it holds now aside). */
    private static AtomicInteger falseFlags(Observable<Boolean> accepted) {
        AtomicInteger asked = new AtomicInteger();
        accepted.skip(1).filter(Boolean.FALSE::equals).subscribe(value -> asked.incrementAndGet());
        return asked;
    }

    /** Waits until the flag has been set false once for each settings request in the server's log from index from to to. */
    private static void waitForEachAnswer(AtomicInteger asked, int from, int to) throws InterruptedException {
        long answered = server.requests().subList(from, to).stream().filter(r -> r.method.equals("GET") && r.path.equals("settings")).count();
        waitFor(() -> asked.get() >= answered);
    }

    @Test
    public void setAndChangeAPasscode() throws Exception {
        signIn("{}");
        PassCodeSettingHelper.clear(RuntimeEnvironment.getApplication());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.passcodeLock).performClick();
        Activity lock = Robolectric.buildActivity(PasscodeLockActivity.class, started(PasscodeLockActivity.class)).setup().get();
        ((CompoundButton) lock.findViewById(R.id.swtPasscodeLock)).setChecked(true);
        Intent setIntent = started(SetPasscodeActivity.class);
        Activity set = Robolectric.buildActivity(SetPasscodeActivity.class, setIntent).setup().get();
        enterCode(set, R.id.txtPasscodNumber, "1234", EditorInfo.IME_ACTION_NEXT);
        enterCode(set, R.id.txtPasscodNumber, "1234", EditorInfo.IME_ACTION_DONE);
        assertTrue(set.isFinishing() && PassCodeSettingHelper.isSettingPassCode());
        Shadows.shadowOf(lock).receiveResult(setIntent, Activity.RESULT_OK, null);
        assertEquals(android.view.View.VISIBLE, lock.findViewById(R.id.passcodeMenuLayout).getVisibility());
        // The lock time: the option picked is applied, kept and shown.
        lock.findViewById(R.id.lockLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rd15Minutes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtLockSettingApply).performClick();
        assertEquals("After 15 minutes|", text(lock.findViewById(R.id.txtLockValue)));
        assertEquals(15, PassCodeSettingHelper.model.timeout);

        lock.findViewById(R.id.passcodeLock).performClick();
        Activity change = Robolectric.buildActivity(ChangePasscodeActivity.class, started(ChangePasscodeActivity.class)).setup().get();
        // A wrong current code costs an attempt, and the count is kept as it would be over a restart.
        enterCode(change, R.id.txtPasscodNumber, "1111", EditorInfo.IME_ACTION_NEXT);
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("pass_code_setting", Context.MODE_PRIVATE).getInt("attemptRemaining", 0));
        enterCode(change, R.id.txtPasscodNumber, "1234", EditorInfo.IME_ACTION_NEXT);
        enterCode(change, R.id.txtPasscodNumber, "5678", EditorInfo.IME_ACTION_NEXT);
        enterCode(change, R.id.txtPasscodNumber, "5678", EditorInfo.IME_ACTION_DONE);
        assertTrue(change.isFinishing());
        assertEquals("5678", RuntimeEnvironment.getApplication().getSharedPreferences("pass_code_setting", Context.MODE_PRIVATE).getString("passcode", null));
    }

    @Test
    public void passcodeAskedOnReturnAndThreeWrongEntriesSignOut() throws Exception {
        Activity enter = passcodeAskedOnReturn();
        enterCode(enter, R.id.txtPassCode, "1111", EditorInfo.IME_ACTION_DONE);
        assertTrue(text(enter.findViewById(R.id.txtWrongCode)).contains("2"));
        enterCode(enter, R.id.txtPassCode, "2222", EditorInfo.IME_ACTION_DONE);
        assertTrue(AuthenticationStore.isAuthenticated());
        enterCode(enter, R.id.txtPassCode, "3333", EditorInfo.IME_ACTION_DONE);
        request("DELETE", "device/" + ActivityStartup.appIdentifierId);
        waitFor(() -> !AuthenticationStore.isAuthenticated());
        assertTrue(PassCodeSettingHelper.model.is3TimesFailed);
        started(IntroductionActivity.class);
    }

    @Test
    public void rightPasscodeAfterAWrongOneLetsTheUserBackIn() throws Exception {
        Activity enter = passcodeAskedOnReturn();
        enterCode(enter, R.id.txtPassCode, "12", EditorInfo.IME_ACTION_DONE);
        enterCode(enter, R.id.txtPassCode, "1111", EditorInfo.IME_ACTION_DONE);
        enterCode(enter, R.id.txtPassCode, "1234", EditorInfo.IME_ACTION_DONE);
        assertTrue(enter.isFinishing());
        request("POST", "user-tracking/last-login");
        assertTrue(AuthenticationStore.isAuthenticated());
        assertFalse(PassCodeSettingHelper.model.isTimeOut);
    }

    /** Signed in with passcode 1234 locking at once; home goes to the background and back: the passcode screen. */
    private Activity passcodeAskedOnReturn() throws Exception {
        signIn("{}");
        // Robolectric gives each test a new Application but keeps the classes' statics, and ends a test without stopping
        // its screens: the passcode's screen tracking is set up anew on this Application, as at a process start.
        for (String name : new String[]{"_isTracking", "_startedCount"}) {
            java.lang.reflect.Field field = PassCodeSettingHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("_isTracking") ? (Object) false : (Object) 0);
        }
        PassCodeSettingHelper.init(RuntimeEnvironment.getApplication());
        PassCodeSettingHelper.model.isPasscodeEnable = true;
        PassCodeSettingHelper.model.passcode = "1234";
        PassCodeSettingHelper.model.timeout = 0;
        PassCodeSettingHelper.updateSharePreference(RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause().stop();
        home.start().resume();
        passcodeScreen = Robolectric.buildActivity(EnterPassCodeActivity.class, started(EnterPassCodeActivity.class)).setup();
        return passcodeScreen.get();
    }

    private org.robolectric.android.controller.ActivityController<EnterPassCodeActivity> passcodeScreen;

    @org.junit.After
    public void closePasscodeScreen() {
        // The passcode screen marks itself active until destroyed; an open one would hold back later tests' dialogs.
        if (passcodeScreen != null) passcodeScreen.pause().stop().destroy();
    }

    private static void enterCode(Activity screen, int field, String code, int action) {
        EditText text = screen.findViewById(field);
        text.setText(code);
        text.onEditorAction(action);
    }

    @org.junit.After
    public void closePolicyDialogs() {
        // SnackBarMessage shows on an open policy dialog rather than on the current screen, so one that a test leaves
        // open (a failed policy test) would take later tests' messages; it is dismissed, as it dismisses itself once answered.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof drataren.workmates.setting.ui.PolicyDialog && dialog.isShowing()) dialog.dismiss();
    }

    @Test
    public void inviteByEmailTakesValidAddressesOnlyAndReportsThemSent() throws Exception {
        signIn("{}");
        Activity invite = Robolectric.buildActivity(InviteByEmailActivity.class).setup().get();
        EditText addresses = invite.findViewById(R.id.edtInvite);
        addresses.setText("bo@acme.com, not-an-address");
        assertFalse(invite.findViewById(R.id.btnSendInvite).isEnabled());
        addresses.setText("bo@acme.com, cy@acme.com\ndi@acme.com");
        assertTrue(invite.findViewById(R.id.btnSendInvite).isEnabled());
        int before = server.requests().size();
        invite.findViewById(R.id.btnSendInvite).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("", addresses.getText().toString());
        assertTrue(text(invite.getWindow().getDecorView()), text(invite.getWindow().getDecorView()).contains("The invitation has been sent."));
        for (server.StandInServer.Request r : server.requests().subList(before, server.requests().size()))
            assertFalse(r.body, r.body.contains("bo@acme.com"));
    }

    @Test
    public void rejectedResetLinkGoesBackToTheIntroductionAndForgotByPhoneSendsThePhone() throws Exception {
        start();
        server.answer("POST", "password/reset/validate", 400, "{\"error\":\"InvalidToken\"}");
        RoutingActivity.startActivity(Robolectric.buildActivity(IntroductionActivity.class).setup().get(), Uri.parse("workmates://password?userId=U1&token=OLD"));
        Activity routing = Robolectric.buildActivity(RoutingActivity.class, started(RoutingActivity.class)).setup().get();
        // As in the reset test, an answer that comes before the screen listens is lost, and the check is sent again.
        started(IntroductionActivity.class, () -> new ValidateResetPasswordAction("U1", "OLD").start());
        assertTrue(routing.isFinishing()); // the loading screen goes
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());

        server.answer("POST", "password/forgot", 204, "");
        new OpenSentIntroductionAction("+15551234567", true).start();
        dialogWith(R.id.btnSendInstruction).findViewById(R.id.btnSendInstruction).performClick();
        assertJson("{accountPhone:'+15551234567',androidAppId:'drataren.workmates'}", request("POST", "password/forgot").body);
    }

    @Test
    public void pushWithoutASessionShowsNothing() throws Exception {
        start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Map<String, String> data = new HashMap<>();
        data.put("alert", "Ann posted in Runners");
        data.put("custom", "{\"a\":\"{\\\"groupId\\\":\\\"G1\\\"}\"}");
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** The dialog on top once it shows that view (the app opens its dialogs through actions, off the main thread). */
    private static Dialog dialogWith(int view) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(view) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The page's move to that address, as the web view hands it to its client. */
    private static WebResourceRequest navigation(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private static void setPassword(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.passwordView).findViewById(R.id.edtPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPasswordView).findViewById(R.id.edtPassword)).setText(password);
    }
}
