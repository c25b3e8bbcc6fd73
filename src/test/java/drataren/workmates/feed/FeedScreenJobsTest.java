/*
 * Robolectric tests that drive the app's real activities, dialogs and views against a local HTTP
 * server scripted per test, then check both what the screens show and which requests reached the
 * server. Each test first registers canned replies with server.answer. It then builds a starting
 * activity: the home screen, a bare Activity that launches the target, or the target itself. It
 * acts on views by id or by visible text and polls with waitFor, because syncs, store changes and
 * requests complete after the triggering call returns. Screens opened through feedTab, openFrom,
 * tapAndOpen or added by hand are kept in screens and closed after each test, and setUp obtains
 * the server from FeedSetup.start before each one.
 */
package drataren.workmates.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.JsonHelper;
import drataren.workmates.R;
import drataren.workmates.home.ui.BottomBarView;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction;
import drataren.workmates.kotlin.favorite.action.UpdateFavoriteEmployeeAction;
import drataren.workmates.kotlin.favorite.activity.FavoriteActivity;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.FeedUIModel;
import drataren.workmates.kotlin.feed.ui.activity.AnnouncementActivity;
import drataren.workmates.kotlin.feed.ui.activity.BundleFeedActivity;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.feed.model.PendingParams;
import drataren.workmates.kotlin.feed.ui.activity.FilterFeedActivity;
import drataren.workmates.kotlin.feed.ui.activity.RequestFeedActivity;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.feed.ui.FilterFeedFragment;
import drataren.workmates.kotlin.feed.ui.view.EditCommentGroupView;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.shared.receiver.PostShareReceiver;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.recyclerView.GeneralRoundedButton;
import drataren.workmates.social.felling.ui.FeelingListActivity;
import drataren.workmates.social.leaveStatus.ui.CreateStatusActivity;
import drataren.workmates.social.leaveStatus.ui.SelectLeaveDatesActivity;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;
import drataren.workmates.social.timeline.ui.detail.GoingEventActivity;
import drataren.workmates.social.timeline.ui.list.PostActionDialog;
import drataren.workmates.social.timeline.ui.reaction.LikeDetailsActivity;
import drataren.workmates.social.timeline.ui.reaction.ReactionDetailsActivity;
import drataren.workmates.social.ui.ReportActivity;
import drataren.workmates.social.ui.SeePostActivity;
import drataren.workmates.social.ui.SignatureActivity;
import server.StandInServer;

import static drataren.workmates.feed.FeedSetup.text;
import static drataren.workmates.feed.FeedSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Feed jobs that run through the app's screens and dialogs (signature, post menu, favourites, search, the post editor), signed in as E1.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedScreenJobsTest {
    /**
     * The base post reused across tests; other constants and tests derive variants from it with
     * String.replace on exact substrings such as "\"groupId\":\"g1\"," or "\"isPublished\"". When
     * such a substring is edited here, replace finds no match and returns the string unchanged, so
     * the variant quietly stops differing from POST.
     */
    private static final String POST = "{\"id\":\"p1\",\"content\":\"Lunch at noon\",\"authorId\":\"E1\",\"isPublished\":true,"
            + "\"groupId\":\"g1\",\"contentType\":\"TextPost\"}";
    /** A mandatory read for the whole company, as the server sends it. */
    private static final String MANDATORY = "{\"id\":\"p21\",\"authorId\":\"E2\",\"isPublished\":true,\"areCommentsEnabled\":true,"
            + "\"isCurrentEmployeeAudience\":true,\"contentType\":\"MandatoryReadPost\",\"isCompanyAnnouncement\":true,"
            + "\"title\":\"Safety policy 2027\",\"content\":\"Please read the new safety policy.\",\"isAcknowledged\":false,"
            + "\"isSignatureRequired\":false,\"publishedDate\":\"2026-12-15T11:00:00Z\",\"hasAnnouncementBeenRead\":false}";
    /** A post for the whole company (no channel). */
    private static final String COMPANY_POST = POST.replace("\"groupId\":\"g1\",", "\"areCommentsEnabled\":true,");
    /**
     * An empty page in the {items, itemsLeft} shape used by the feed and comment replies here; it
     * serves as an empty comment list and as an empty pending-comment list.
     */
    private static final String NO_COMMENTS = "{\"items\":[],\"itemsLeft\":false}";
    /**
     * Assigned in setUp before every test; search, gifs and the tests all read it, so none of them
     * may run before setUp.
     */
    private StandInServer server;

    /** The screens a test opened through the helpers below, closed after it (their lists would keep taking the stores' changes). */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Home's Feed tab (the company feed), as the bottom bar opens it. */
    private ActivityController<HomeActivity> feedTab() throws InterruptedException {
        // Robolectric's setup() takes the activity through create, start and resume, so the bottom
        // bar exists by the time it is looked up below.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Registered before the wait below, so a wait that fails still leaves this screen to be
        // closed after the test.
        screens.add(home);
        ((BottomBarView) home.get().findViewById(R.id.bottomBarView)).setSelectedItemId(R.id.feedView);
        // Selecting the tab only starts the switch; waiting until the content container holds a
        // FilterFeedFragment lets callers look up the feed's views as soon as this returns.
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentById(R.id.viewContent) instanceof FilterFeedFragment);
        return home;
    }

    /** The screen that the one beneath started, opened over it (which Android pauses). */
    private <T extends Activity> T openFrom(ActivityController<? extends Activity> beneath, Class<T> type) {
        // Pausing first mirrors a new screen covering its caller; tests that later call resume()
        // on the beneath controller depend on this pause.
        beneath.pause();
        // Shadows.shadowOf(...).getNextStartedActivity takes the intent the beneath screen started
        // off Robolectric's queue, so the new screen gets the extras the app put there and a
        // second call would not see this intent again.
        ActivityController<T> screen = Robolectric.buildActivity(type, Shadows.shadowOf(beneath.get()).getNextStartedActivity()).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The list row (a card, a comment) that shows the text. */
    private static View row(View list, String text) {
        // FeedSetup.find gives the view that shows the text, often deep inside a card; climbing
        // until the parent is the RecyclerView yields the whole row, on which per-row ids such as
        // imgAction can be looked up. The text must sit inside a RecyclerView, since the climb
        // casts every parent to View.
        View row = FeedSetup.find(list, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    @Before
    public void setUp() throws Exception {
        // Later answer, last and requests calls in the test all go to the instance FeedSetup.start
        // returns here.
        server = FeedSetup.start();
    }

    @After
    public void closeScreens() {
        // Closed from the last opened to the first, so a screen opened over another is torn down
        // before the one beneath it. JUnit builds a new instance of this class for each test, so
        // the list starts empty and needs no clearing.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).close();
    }

    @Test
    @Config(qualifiers = "h6000dp") // room for the home's (generated, tall) widgets
    public void aMandatoryReadFromTheHomeWidgetIsSignedOnItsDetail() throws Exception {
        FeedSetup.readyToPost();   // online, as the confirmation needs
        // Only the signature flag differs from MANDATORY; the widget list, the detail and the PUT
        // reply are all built from this one string so they agree on everything else.
        String signed = MANDATORY.replace("\"isSignatureRequired\":false", "\"isSignatureRequired\":true");
        server.answer("GET", "home-page/widgets", 200, "[15]");
        // The home page lists this announcement; together with the widgets reply above it puts the
        // signed mandatory read on the home screen, so the detail is reached from there rather
        // than from the Feed tab.
        server.answer("GET", "home-page/announcements-and-advocacies", 200, "[" + signed + "]");
        server.answer("GET", "workmates-post/p21", 200, signed);
        server.answer("GET", "workmates-post/p21/comment", 200, NO_COMMENTS);
        // The PUT reply is the same post with isAcknowledged turned true, the state the app
        // receives once the signature has been sent.
        server.answer("PUT", "mandatory-read-post/p21/read", 200, signed.replace("\"isAcknowledged\":false", "\"isAcknowledged\":true"));
        // Built directly and added to screens by hand, because here the post is reached from the
        // home page itself, not from its Feed tab.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        screens.add(home);
        waitFor(() -> text(home.get().findViewById(R.id.viewContent)).contains("Safety policy 2027"));
        // Tapping the title starts the detail screen from home; openFrom then pauses home and
        // builds that screen from the started intent.
        FeedSetup.click(home.get().findViewById(R.id.viewContent), "Safety policy 2027");
        FeedDetailActivity post = openFrom(home, FeedDetailActivity.class);
        waitFor(() -> text(post.getWindow().getDecorView()).contains("Safety policy 2027"));

        // "Confirm and sign" opens the signature screen.
        FeedSetup.click(post.getWindow().getDecorView(), post.getString(R.string.Confirm_and_Sign));
        // The signature screen is built straight from the intent the detail started; the detail is
        // not paused first as openFrom would do, and this controller is not added to screens.
        Activity sign = Robolectric.buildActivity(SignatureActivity.class, Shadows.shadowOf(post).getNextStartedActivity()).setup().get();
        sign.findViewById(R.id.txtUsername).performClick();   // sign with the typed name
        // txtAction submits the signature and raises a confirmation dialog, which is the latest
        // dialog when it is looked up on the next line.
        sign.findViewById(R.id.txtAction).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txtConfirm).performClick();

        // The PUT is sent after the confirmation returns, so the test waits for the server to
        // record it before reading its body.
        waitFor(() -> server.last("PUT", "mandatory-read-post/p21/read") != null);
        // Checking the body, not just that the request arrived, proves the name chosen on the
        // signature screen was actually sent with the read confirmation.
        assertTrue(server.last("PUT", "mandatory-read-post/p21/read").body.contains("Ann Lee"));
        // The signature screen finishes itself once the flow is done, which the test awaits as its
        // last step.
        waitFor(sign::isFinishing);
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void aLatestPostWithTheSameLinkTwiceShowsOnTheHomeWidget() throws Exception {
        server.answer("GET", "home-page/widgets", 200, "[16]");
        // The content holds the same markdown link twice; the wait below expects "Menu or Menu",
        // so both occurrences must render as their label and neither may be dropped or left as raw
        // markdown.
        server.answer("GET", "home-page/latest-posts", 200, "[" + COMPANY_POST.replace("Lunch at noon",
                "[Menu](http://menu.example/today) or [Menu](http://menu.example/today)") + "]");
        // Built without feedTab: the latest-posts widget lives on the home page, not on the Feed
        // tab.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        screens.add(home);
        waitFor(() -> text(home.get().findViewById(R.id.viewContent)).contains("Menu or Menu"));
    }

    @Test
    @Config(qualifiers = "h6000dp") // a screen tall enough for the (generated, tall) post card
    public void aMandatoryReadOpensFromItsCardAndIsConfirmedOnItsDetail() throws Exception {
        FeedSetup.readyToPost();
        // The feed's list reply holds only the mandatory read, so the card with "Read Now" is the
        // only card on the tab.
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + MANDATORY + "],\"itemsLeft\":false}");
        server.answer("GET", "workmates-post/p21", 200, MANDATORY);
        server.answer("GET", "workmates-post/p21/comment", 200, NO_COMMENTS);
        server.answer("PUT", "mandatory-read-post/p21/read", 200, MANDATORY.replace("\"isAcknowledged\":false", "\"isAcknowledged\":true"));
        ActivityController<HomeActivity> home = feedTab();
        waitFor(() -> text(home.get().findViewById(R.id.viewContent)).contains("Safety policy 2027"));
        // "Read Now" is the card's own button; tapping it starts the detail, which openFrom builds
        // on the next line.
        FeedSetup.click(home.get().findViewById(R.id.viewContent), "Read Now");
        FeedDetailActivity post = openFrom(home, FeedDetailActivity.class);
        waitFor(() -> text(post.getWindow().getDecorView()).contains("Safety policy 2027"));

        // With isSignatureRequired false the detail offers a plain "Confirm" instead of the sign
        // path, and tapping it raises a confirmation dialog whose txtConfirm sends the PUT.
        FeedSetup.click(post.getWindow().getDecorView(), "Confirm");
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
        waitFor(() -> server.last("PUT", "mandatory-read-post/p21/read") != null);
        // Waiting for the acknowledged label checks that the reply, with isAcknowledged true, was
        // applied to the open detail and not merely sent.
        waitFor(() -> text(post.getWindow().getDecorView()).contains(post.getString(R.string.acknowledged)));
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void unpublishAnAnnouncementFromItsCardsMenu() throws Exception {
        // authorId E1 makes this the signed-in user's own announcement, and the permissions allow
        // publishing or unpublishing and deleting, which the card's menu needs in order to offer
        // Unpublish.
        String announcement = "{\"id\":\"a3\",\"authorId\":\"E1\",\"title\":\"Holiday hours\",\"content\":\"Closed on Friday.\","
                + "\"isCompanyAnnouncement\":true,\"isPublished\":true,\"contentType\":\"TextPost\",\"publishedDate\":\"2026-12-15T11:00:00Z\","
                + "\"postPermissions\":{\"canPublishOrUnpublish\":true,\"canDelete\":true}}";
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + announcement + "],\"itemsLeft\":false}");
        // The DELETE reply is the announcement with isPublished false and its publishedDate
        // removed; the final wait expects the card to leave the feed after this reply.
        server.answer("DELETE", "workmates-post/a3/publish-announcement", 200,
                announcement.replace("\"isPublished\":true", "\"isPublished\":false").replace("\"publishedDate\":\"2026-12-15T11:00:00Z\",", ""));
        ActivityController<HomeActivity> home = feedTab();
        View list = home.get().findViewById(R.id.viewContent);
        waitFor(() -> text(list).contains("Holiday hours"));
        FeedSetup.idle(21);   // the app takes no second tap within a second
        // The row's imgAction opens the card's action menu as a dialog, which becomes the latest
        // dialog.
        row(list, "Holiday hours").findViewById(R.id.imgAction).performClick();
        // This taps the menu's Unpublish item; it opens a confirmation whose own button is also
        // labelled "Unpublish" and is tapped further down, once the store has caught up.
        FeedSetup.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Unpublish");
        // The confirmation says what unpublishing does.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Once unpublished, this announcement is removed"));
        // The action applies its change on the feed store's queue but reads the store for its request on another thread: when the
        // queue is behind, it reads the post as still published, sends nothing and drops the post's mark (the app's own race,
        // first-commit logic unchanged). The confirmation is tapped once the store has applied what was queued before it.
        CountDownLatch applied = new CountDownLatch(1);
        // The function runs on the feed store's queue after every change queued before it; it
        // counts the latch down, so a zero count means those earlier changes are in the store.
        StoreFactory.INSTANCE.getStore(FeedStore.class).applyChanged(state -> {
            applied.countDown();
            return null;
        });
        waitFor(() -> applied.getCount() == 0);
        FeedSetup.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Unpublish");

        // First the DELETE must be recorded, then the card must leave the list, so both the
        // request and the list's reaction to it are checked.
        waitFor(() -> server.last("DELETE", "workmates-post/a3/publish-announcement") != null);
        waitFor(() -> !text(list).contains("Holiday hours"));
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void editACommentFromItsMenu() throws Exception {
        String post = COMPANY_POST;
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + post + "],\"itemsLeft\":false}");
        server.answer("GET", "workmates-post/p1", 200, post);
        // Comment c1 is written by E1, the signed-in user, so its menu offers Edit.
        server.answer("GET", "workmates-post/p1/comment", 200, "{\"items\":[{\"id\":\"c1\",\"postId\":\"p1\",\"authorId\":\"E1\","
                + "\"content\":\"See you there\"}],\"itemsLeft\":false}");
        // The update reply marks the comment isCommentEdited with the new text, which is what the
        // app receives after the PUT.
        server.answer("PUT", "workmates-post/p1/comment/c1/update", 200,
                "{\"id\":\"c1\",\"postId\":\"p1\",\"authorId\":\"E1\",\"content\":\"See you at one\",\"isCommentEdited\":true}");
        ActivityController<HomeActivity> home = feedTab();
        waitFor(() -> text(home.get().findViewById(R.id.viewContent)).contains("Lunch at noon"));
        // Tapping the card's text opens the post's detail, which openFrom builds over the paused
        // home screen.
        FeedSetup.click(home.get().findViewById(R.id.viewContent), "Lunch at noon");
        FeedDetailActivity detail = openFrom(home, FeedDetailActivity.class);
        // On the detail screen this list holds the comments, so rows and their menus are found
        // inside it.
        ViewGroup comments = detail.findViewById(R.id.recyclerView);
        waitFor(() -> text(comments).contains("See you there"));

        // The comment's menu > Edit fills the box; Post sends the change.
        row(comments, "See you there").findViewById(R.id.imgAction).performClick();
        // Edit moves the comment into the editing box at the bottom of the detail instead of
        // editing it in place in the row.
        FeedSetup.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit");
        EditCommentGroupView edit = detail.findViewById(R.id.editCommentGroupView);
        // The box must be prefilled with the comment's current text before it is changed; an empty
        // box would mean Edit did not load the comment.
        assertEquals("See you there", edit.getTxtComment().getText().toString());
        edit.getTxtComment().setText("See you at one");
        detail.findViewById(R.id.btnPost).performClick();

        waitFor(() -> server.last("PUT", "workmates-post/p1/comment/c1/update") != null);
        assertTrue(server.last("PUT", "workmates-post/p1/comment/c1/update").body.contains("See you at one"));
        // No POST to the comment list: the change must go out as an update of c1, never as a new
        // comment.
        assertNull(server.last("POST", "workmates-post/p1/comment"));
    }

    @Test
    public void theFeedSearchShowsNoChannelNotices() throws Exception {
        // POST keeps its groupId g1, so the search is shown a channel post; that is the case in
        // which channel notices could wrongly appear.
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + POST + "],\"itemsLeft\":false}");
        // The search screen is opened through search(), which builds it from the intent its caller
        // starts.
        ActivityController<FilterFeedActivity> feed = search("lunch");
        View screen = feed.get().getWindow().getDecorView();
        waitFor(() -> text(screen).contains("Lunch at noon"));
        // The channel header's notices are a channel feed's (for a non-member, or with commenting off).
        assertFalse(text(screen), text(screen).contains("You need to be a member") || text(screen).contains("Commenting has been turned off"));
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void aPollsAnswersReadAsAnswers() throws Exception {
        // A poll card with two answers, so the layout check below has two rows to compare.
        server.answer("GET", "workmates-post", 200, "{\"items\":[{\"id\":\"p2\",\"content\":\"Pizza or salad?\",\"authorId\":\"E1\",\"isPublished\":true,"
                + "\"contentType\":\"PollPost\",\"pollDetails\":{\"answers\":[{\"id\":\"a1\",\"content\":\"Pizza\"},{\"id\":\"a2\",\"content\":\"Salad\"}]}}],\"itemsLeft\":false}");
        ActivityController<HomeActivity> home = feedTab();
        View list = home.get().findViewById(R.id.viewContent);
        waitFor(() -> text(list).contains("Salad"));
        // "Show Original" must not appear on the poll card, neither now in the voting view nor
        // after the switch to results below.
        assertFalse(text(list), text(list).contains("Show Original"));
        // The parents of the two answer labels are their rows; comparing one row's top with the
        // other's bottom checks that the answers stack vertically instead of sharing a line.
        View pizza = (View) FeedSetup.find(list, "Pizza").getParent(), salad = (View) FeedSetup.find(list, "Salad").getParent();
        assertTrue(salad.getTop() >= pizza.getBottom());   // one answer under the other
        // "View results" switches the card to its results view, where the same check is repeated.
        FeedSetup.click(list, "View results");
        assertFalse(text(list), text(list).contains("Show Original"));
    }

    @Test
    public void theFeedTabWithNoPostsSaysSo() throws Exception {
        // An empty items list with itemsLeft false, so the synced feed has nothing to show.
        server.answer("GET", "workmates-post", 200, "{\"items\":[],\"itemsLeft\":false}");
        // feedTab already waited for the feed fragment; the wait below is only for the empty row
        // the list builds once the sync brings back no posts.
        ActivityController<HomeActivity> home = feedTab();
        // The empty row under the header: the synced feed holds no posts.
        waitFor(() -> text(home.get().findViewById(R.id.recyclerView)).contains("There are no posts"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aPostWrittenToTheCompanyFeedShowsAsTheServerSavedIt() throws Exception {
        FeedSetup.readyToPost();
        // The user's channels, the company's among them, loaded as the channel screens load them.
        server.answer("GET", "group?page=100&includeMemberId=E1", 200, "{\"items\":[{\"id\":\"1\",\"name\":\"Acme\",\"isMember\":true}],\"itemsLeft\":false}");
        // The wait below checks for a state before the channel map, since the store's state can be
        // null until the first sync lands.
        new SyncMyChannelAction(true, true).start();
        waitFor(() -> StoreFactory.INSTANCE.getStore(ChannelStore.class).getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(ChannelStore.class).getCurrentState().getChannelMap().containsKey("1"));
        // Before posting, the Feed tab lists only COMPANY_POST, so the new post can appear only
        // through the editor's flow.
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + COMPANY_POST + "],\"itemsLeft\":false}");
        // The server's copy names the company feed by its group id.
        String saved = "{\"id\":\"p8\",\"groupId\":\"1\",\"content\":\"Hello all\",\"authorId\":\"E1\",\"isPublished\":true,"
                + "\"contentType\":\"TextPost\",\"postPermissions\":{\"canUpdate\":true,\"canDelete\":true}}";
        // The saved copy carries canUpdate and canDelete; the card built from it is the one whose
        // menu must offer Edit Post.
        server.answer("POST", "workmates-post", 200, saved);
        ActivityController<HomeActivity> home = feedTab();
        View list = home.get().findViewById(R.id.viewContent);
        waitFor(() -> text(list).contains("Lunch at noon"));
        // The Feed tab's "post" type opens the editor for the company feed.
        CreatePostActivity.startActivity(home.get(), ChannelHelper.INSTANCE.getCompanyChannelId(), null, true, false, false);
        // openFrom pauses home, so home.resume() later runs the same path as coming back to the
        // tab.
        CreatePostActivity editor = openFrom(home, CreatePostActivity.class);
        // postingView opens the audience choice, which FeedSetup.chooseTheWholeCompany completes.
        editor.findViewById(R.id.postingView).performClick();
        FeedSetup.chooseTheWholeCompany(editor);
        FeedSetup.idle(21);
        ((EditText) editor.findViewById(R.id.txtMain)).append("Hello all");
        // Post is tapped only after it turns enabled, once the text has been entered.
        waitFor(() -> editor.findViewById(R.id.txtPost).isEnabled());
        editor.findViewById(R.id.txtPost).performClick();
        // The condition checks the body as well, so only a POST that carries this text satisfies
        // it.
        waitFor(() -> server.last("POST", "workmates-post") != null && server.last("POST", "workmates-post").body.contains("Hello all"));
        // From here the list reply puts the saved post first, so the refresh after the editor
        // closes shows the server's copy alongside the old post.
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + saved + "," + COMPANY_POST + "],\"itemsLeft\":false}");
        // The editor finishes after the POST; resuming home afterwards brings the Feed tab back to
        // the front.
        waitFor(editor::isFinishing);
        home.resume();

        // The card is the server's: its menu offers Edit.
        waitFor(() -> FeedSetup.feed().getCompanyFeed().getPendingItems().size() == 0);
        // The company feed's pending list must be empty first, so the card found by this text is
        // the one built from the server's reply, with its permissions, not a pending local copy.
        waitFor(() -> text(list).contains("Hello all"));
        FeedSetup.idle(21);
        // The Edit Post entry comes from the saved reply's canUpdate permission, which the pending
        // copy would not carry.
        row(list, "Hello all").findViewById(R.id.imgAction).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Edit Post"));
    }

    @Test
    public void pinAPostFromItsMenu() throws Exception {
        // The pin reply is POST with a pinnedDate added in front of isPublished, as the server
        // returns a pinned post.
        server.answer("PUT", "workmates-post/p1/pin", 200, POST.replace("\"isPublished\"", "\"pinnedDate\":\"2026-12-16T05:00:00Z\",\"isPublished\""));
        // A bare activity only hosts the dialog; no feed screen is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The model as a channel's featured list gives it to a member allowed to pin.
        FeedUIModel model = new FeedUIModel(JsonHelper.INSTANCE.deSerialize(FeedItem.class, POST), null, true);
        // The model's pin flags decide whether the menu shows its pin item; without them "Pin to
        // Top" would not be offered.
        model.setCanPinPost(true);
        model.setSortPinPost(true);

        PostActionDialog menu = new PostActionDialog(activity);
        // showPublish and updateMenuAction run before show, so the dialog has laid out its items
        // from the model by the time it appears.
        menu.showPublish(true);
        menu.updateMenuAction(model);
        menu.show();
        assertTrue(text(menu.getWindow().getDecorView()).contains("Pin to Top"));
        menu.findViewById(R.id.pinPostView).performClick();

        waitFor(() -> server.last("PUT", "workmates-post/p1/pin") != null);
        // The pin is sent with autoUnpin=false in the query string.
        assertTrue(server.last("PUT", "workmates-post/p1/pin").query.contains("autoUnpin=false"));
        // The channel's feed is fetched again to show the pin.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("workmates-post") && r.query != null && r.query.contains("groupId=g1")));
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void seeWhoCanSeeAPostToEveryoneAndOneToALocation() throws Exception {
        // Empty lists for positions, divisions and departments, so only the locations list has an
        // entry when the audience screen loads them.
        for (String org : new String[]{"positions", "divisions", "departments"})
            server.answer("GET", "organization/" + org, 200, "{\"items\":[],\"itemsLeft\":false}");
        // One active location, L1, whose title the restricted post's audience screen is expected
        // to show.
        server.answer("GET", "organization/locations", 200, "{\"items\":[{\"id\":\"L1\",\"title\":\"Boston\",\"isActive\":true}],\"itemsLeft\":false}");
        // The first post's group is swapped for privacyType Everyone, making it visible to all.
        String everyone = POST.replace("\"groupId\":\"g1\",", "\"privacyType\":\"Everyone\",");
        // replace("p1", "p4") changes every "p1" in POST, which occurs only in the id; the text
        // then changes and the group entry becomes a Restricted privacy limited to location L1.
        String boston = POST.replace("p1", "p4").replace("Lunch at noon", "Lunch in Boston")
                .replace("\"groupId\":\"g1\",", "\"privacyType\":\"Restricted\",\"privacies\":[{\"entityName\":\"Location\",\"entityIds\":[\"L1\"]}],");
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + everyone + "," + boston + "],\"itemsLeft\":false}");
        ActivityController<FilterFeedActivity> feed = search("lunch");
        waitFor(() -> text(feed.get().findViewById(R.id.recyclerView)).contains("Lunch in Boston"));

        // tapAndOpen taps the card's imgPostingTo and builds SeePostActivity over the feed, which
        // it pauses.
        Activity all = tapAndOpen(feed, "Lunch at noon", R.id.imgPostingTo, SeePostActivity.class);
        assertTrue(text(all.getWindow().getDecorView()).contains("Everyone can see this post"));
        // The first audience screen is finished and the feed resumed before the second tap,
        // because tapAndOpen pauses the feed each time it opens a screen.
        all.finish();
        feed.resume();
        Activity some = tapAndOpen(feed, "Lunch in Boston", R.id.imgPostingTo, SeePostActivity.class);
        // The restricted post's audience screen names the location by the title from the locations
        // reply, under a Location header.
        waitFor(() -> text(some.findViewById(R.id.contentView)).contains("Boston"));
        assertTrue(text(some.findViewById(R.id.headerView)).contains("Location"));
    }

    @Test
    public void reportInappropriateContentForAReason() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ReportActivity.startActivity(from);   // as the post menu's "Report inappropriate content" does
        Activity report = Robolectric.buildActivity(ReportActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        View screen = report.getWindow().getDecorView();

        // Choosing a reason is what enables the Report button; before that it stays disabled.
        FeedSetup.find(screen, "Spam or phishing").performClick();
        assertTrue(report.findViewById(R.id.btnReport).isEnabled());
        FeedSetup.click(screen, "Report");
        // Report finishes the screen at once; no server reply is registered for it here.
        assertTrue(report.isFinishing());
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void anEventsAttendeesShowByNameUnderTheirTabs() throws Exception {
        FeedSetup.readyToPost();   // Bob Ray (E2) is known
        // attendeesCount 1 gives the card a people count to tap; the RSVP reply below names that
        // attendee.
        server.answer("GET", "workmates-post", 200, "{\"items\":[{\"id\":\"p3\",\"authorId\":\"E1\",\"isPublished\":true,\"contentType\":\"CompanyEventPost\","
                + "\"eventDetails\":{\"title\":\"Team lunch\",\"attendeesCount\":1}}],\"itemsLeft\":false}");
        // E2 is attending and no one declined, so only the Going tab holds a name.
        server.answer("GET", "workmates-post/p3/rsvp", 200, "{\"attending\":[\"E2\"],\"notAttending\":[]}");
        ActivityController<FilterFeedActivity> feed = search("lunch");
        waitFor(() -> text(feed.get().findViewById(R.id.recyclerView)).contains("Team lunch"));

        // txtPeople is the card's attendee count; tapping it opens the attendee list over the
        // paused search screen.
        Activity attendees = tapAndOpen(feed, "Team lunch", R.id.txtPeople, GoingEventActivity.class);
        waitFor(() -> text(attendees.findViewById(R.id.viewPager)).contains("Bob Ray"));
        // The indicator bar's text holds both tab labels, "Going" and "Not Going".
        String tabs = text(attendees.findViewById(R.id.indicatorBar));
        assertTrue(tabs, tabs.contains("Going") && tabs.contains("Not Going"));
    }

    @Test
    public void seeWhoLikedAComment() throws Exception {
        FeedSetup.readyToPost();   // Bob Ray (E2) is known
        // The like list for comment c1 is a bare array of employee ids, here only E2, whose name
        // readyToPost made known.
        server.answer("GET", "comment/c1/like", 200, "[\"E2\"]");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LikeDetailsActivity.startActivity(from, "c1");   // as a comment's like count does
        Activity likes = Robolectric.buildActivity(LikeDetailsActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();

        waitFor(() -> text(likes.findViewById(R.id.recyclerView)).contains("Bob Ray"));
        // Once the list has loaded, the loading indicator must be hidden again.
        assertFalse(((LoadingIndicator) likes.findViewById(R.id.loadingIndicator)).isShow());
    }

    /** The feed's search, as its search box opens it. */
    private static ActivityController<FilterFeedActivity> search(String words) {
        // Same launch path as a real caller: startActivity puts the params into an intent on a
        // throwaway activity, and that intent is taken back to build the search screen. The
        // controller returned is not added to screens.
        DataParams params = new DataParams();
        params.setSearch(words);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FilterFeedActivity.Companion.startActivity(from, params);
        return Robolectric.buildActivity(FilterFeedActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Taps the view with that id in the row (card) showing the text; the screen it starts opens over this one, which pauses. */
    private <T extends Activity> T tapAndOpen(ActivityController<? extends Activity> screen, String text, int id, Class<T> next) {
        // Climbs from the view showing the text until an ancestor contains the id, which is the
        // smallest enclosing view holding that control, normally the card. Each parent is cast to
        // View, so the id must exist somewhere above the text.
        View row = FeedSetup.find(screen.get().getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        row.findViewById(id).performClick();
        // openFrom pauses this screen and builds the next one from the intent the tap started.
        return openFrom(screen, next);
    }

    @Test
    @Config(qualifiers = "h6000dp") // a screen tall enough for the (generated, tall) spotlight card
    public void aSpotlightCardShowsItsQuestionAsAQuestion() throws Exception {
        // The spotlight's question arrives as a key rather than as text; the assertion below
        // expects the card to show the question's wording beside the answer.
        server.answer("GET", "workmates-post", 200, "{\"items\":[{\"id\":\"p5\",\"authorId\":\"E1\",\"isPublished\":true,"
                + "\"contentType\":\"SpotlightPost\",\"spotlightQuestionsAndAnswers\":[{\"question\":\"1\",\"answer\":\"I run the lunch club\"}]}],\"itemsLeft\":false}");
        ActivityController<FilterFeedActivity> feed = search("lunch");
        View list = feed.get().findViewById(R.id.recyclerView);
        waitFor(() -> text(list).contains("I run the lunch club"));

        assertTrue(text(list), text(list).contains("What do you do here?"));
    }

    @Test
    public void aRoundedButtonWithAPressedColourShowsItAndTakesTheTap() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set is built in code with a normal and a pressed background colour, as a
        // layout would supply them.
        GeneralRoundedButton button = new GeneralRoundedButton(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rb_background, "#ffffff").addAttribute(R.attr.rb_background_pressed, "#cccccc").build());
        // A one-element array, because the click lambda cannot assign to a local variable.
        boolean[] tapped = {false};
        button.setOnClickListener(v -> tapped[0] = true);
        // viewBody is the inner view that takes the touches and carries the rounded background.
        View body = button.findViewById(R.id.viewBody);
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) gives a press at (1,
        // 1), inside the body.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 0xffcccccc is #cccccc with full alpha: while the finger is down, the body's gradient
        // background must hold the pressed colour.
        assertEquals(0xffcccccc, ((GradientDrawable) body.getBackground()).getColor().getDefaultColor());
        // The release completes the tap, which must reach the listener set on the outer button,
        // not on the body.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(tapped[0]);
    }

    @Test
    public void aRoundedButtonTakesTheBackgroundAndClickHandlerItsLayoutSets() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GeneralRoundedButton button = new GeneralRoundedButton(screen, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "#ff0000").addAttribute(android.R.attr.onClick, "onTap").build());
        // "#ff0000" is parsed to 0xffff0000, so the background must be a plain ColorDrawable of
        // that colour.
        assertEquals(0xffff0000, ((ColorDrawable) button.getBackground()).getColor());
        // Only the presence of a click listener is checked; the test never taps the button.
        assertTrue(button.hasOnClickListeners());
    }

    @Test
    @Config(qualifiers = "h2000dp") // room for both (generated, tall) rows
    public void favouriteEmployeesListAndAddOne() throws Exception {
        // Two active employees, E2 and E3; only E2 starts in the favourites list.
        server.answer("GET", "employee", 200, "{\"items\":[{\"id\":\"E2\",\"fullName\":\"Bob Ray\",\"firstName\":\"Bob\",\"lastName\":\"Ray\",\"isActive\":true},"
                + "{\"id\":\"E3\",\"fullName\":\"Cy Ng\",\"firstName\":\"Cy\",\"lastName\":\"Ng\",\"isActive\":true}],\"itemsLeft\":false}");
        server.answer("GET", "employee/permissions", 200, "{\"items\":[{\"id\":\"E2\"},{\"id\":\"E3\"}],\"itemsLeft\":false}");
        // The user's employee lists: one, id 7, named Favorites; its members are fetched and added
        // to through that id.
        server.answer("GET", "workmates-list/employee-list", 200, "[{\"id\":7,\"name\":\"Favorites\"}]");
        server.answer("GET", "workmates-list/employee-list/7/employees", 200, "[{\"id\":\"E2\"}]");
        server.answer("POST", "workmates-list/employee-list/7/employee", 200, "");
        // The employee sync ends with the permissions request, so its arrival is what the wait
        // below watches for.
        new SyncEmployeesAction(true).start();
        waitFor(() -> server.last("GET", "employee/permissions") != null);

        Activity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        waitFor(() -> text(favourites.findViewById(R.id.recyclerView)).contains("Bob Ray"));
        // E3 must not appear yet, since the list 7 members reply holds only E2.
        assertFalse(text(favourites.findViewById(R.id.recyclerView)).contains("Cy Ng"));

        // The action adds E3; the POST goes to list 7, the id taken from the lists reply.
        new UpdateFavoriteEmployeeAction("E3", true, Collections.singletonList("E3")).start();
        waitFor(() -> server.last("POST", "workmates-list/employee-list/7/employee") != null);
        assertTrue(server.last("POST", "workmates-list/employee-list/7/employee").body.contains("E3"));
        // The favourites screen that is already open picks up E3 without being reopened.
        waitFor(() -> text(favourites.findViewById(R.id.recyclerView)).contains("Cy Ng"));
    }

    @Test
    @Config(qualifiers = "h6000dp") // a screen tall enough for both (generated, tall) post cards
    public void aHashtagSearchShowsTheMatchingPostsAndAFilterNarrowsThem() throws Exception {
        // A poll whose text also matches "lunch", so the search lists both kinds of post.
        String poll = "{\"id\":\"p2\",\"content\":\"Lunch: pizza or salad?\",\"authorId\":\"E1\",\"isPublished\":true,\"contentType\":\"PollPost\","
                + "\"pollDetails\":{\"answers\":[{\"id\":\"a1\",\"content\":\"Pizza\"}]}}";
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + POST + "," + poll + "],\"itemsLeft\":false}");
        DataParams params = new DataParams();
        params.setSearch("lunch");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FilterFeedActivity.Companion.startActivity(from, params);
        Activity search = Robolectric.buildActivity(FilterFeedActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();

        // The search words reach the server in the query as search=lunch.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.query != null && r.query.contains("search=lunch")));
        waitFor(() -> text(search.findViewById(R.id.recyclerView)).contains("Lunch at noon")
                && text(search.findViewById(R.id.recyclerView)).contains("pizza or salad"));

        // "Post Types" in the filter header opens a dialog of types to pick from.
        FeedSetup.click(search.findViewById(R.id.headerFilterView), "Post Types");
        Dialog types = ShadowDialog.getLatestDialog();
        FeedSetup.click(types.getWindow().getDecorView(), "Polls");
        // txtApply closes the dialog and applies the picked type, Polls, to the list.
        types.findViewById(R.id.txtApply).performClick();

        // After applying, the text post must leave the list while the poll stays.
        waitFor(() -> !text(search.findViewById(R.id.recyclerView)).contains("Lunch at noon"));
        assertTrue(text(search.findViewById(R.id.recyclerView)).contains("pizza or salad"));
    }

    @Test
    public void aFeelingChosenAfterTheCallerLetGoReachesItNoMore() {
        List<String> picks = new ArrayList<>();
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        screens.add(caller);
        // subscribe is followed at once by unsubscribe, so the caller has let go before the picker
        // even opens.
        FeelingListActivity.start(caller.get(), null).subscribe(picks::add).unsubscribe();
        // Not drawn: Robolectric resolves no "@drawable/..." name, which the rows' icons use.
        ActivityController<FeelingListActivity> picker = Robolectric.buildActivity(FeelingListActivity.class,
                Shadows.shadowOf(caller.get()).getNextStartedActivity()).create().start().resume();
        // Added to screens after create, start and resume rather than setup, matching the note
        // above.
        screens.add(picker);
        Shadows.shadowOf(picker.get()).clickMenuItem(android.R.id.home);   // the toolbar's up arrow sends the choice
        // The toolbar's up arrow sent a choice, yet nothing may arrive in picks once the
        // subscription is gone.
        assertTrue(picks.isEmpty());
    }

    @Test
    public void leavingTheFeedTabSendsTheReachOfThePostsShown() throws Exception {
        server.answer("GET", "workmates-post", 200, "{\"items\":[{\"id\":\"p3\",\"content\":\"Coffee in the lobby\",\"authorId\":\"E1\","
                + "\"isPublished\":true,\"contentType\":\"TextPost\"}],\"itemsLeft\":false}");
        // The reach endpoint answers with an empty body; only the request itself is checked.
        server.answer("POST", "analytics/post-reach", 200, "");
        // Built without feedTab and not added to screens, so this home screen is not closed after
        // the test.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((BottomBarView) home.get().findViewById(R.id.bottomBarView)).setSelectedItemId(R.id.feedView);
        waitFor(() -> text(home.get().getWindow().getDecorView()).contains("Coffee in the lobby"));
        // Pausing home is how the test leaves the Feed tab, which should trigger the reach report
        // for the posts shown.
        home.pause();
        // Earlier screens of the class send their own batches: wait for this tab's.
        waitFor(() -> server.last("POST", "analytics/post-reach") != null
                && server.last("POST", "analytics/post-reach").body.contains("{\"postId\":\"p3\",\"numberOfTimesReach\":"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // room for the mention list below the (generated, tall) editor
    public void createAPollWithAMentionAndAPhotoThenEditIt() throws Exception {
        // The saved poll as the server returns it: mention markup "@[name](E2)" in the content,
        // media r1 and answers a1 and a2, so the later edit can keep all three.
        String poll = "{\"id\":\"p7\",\"content\":\"Lunch? @[Bob Ray](E2)\",\"authorId\":\"E1\",\"isPublished\":true,\"contentType\":\"PollPost\","
                + "\"postPermissions\":{\"canUpdate\":true},\"media\":[{\"resourceId\":\"r1\"}],"
                + "\"pollDetails\":{\"answers\":[{\"id\":\"a1\",\"content\":\"Pizza\"},{\"id\":\"a2\",\"content\":\"Salad\"}]}}";
        // The mention search returns E2, so typing "@Bo" has a suggestion to pick.
        server.answer("POST", "employee/search/profile", 200, "{\"items\":[\"E2\"],\"itemsLeft\":false}");
        // The upload URL points back at the test server's bucket path, so the file PUT is answered
        // and recorded like any other request.
        server.answer("POST", "resource/cloud/upload-url", 200,
                "{\"fileName\":\"s-1.jpg\",\"storageId\":\"st1\",\"uploadUrl\":\"" + server.url() + "bucket/s-1.jpg\"}");
        server.answer("PUT", "bucket/s-1.jpg", 200, "");
        // Saving the upload yields resourceId r1, which the post body must list under media.
        server.answer("POST", "resource/cloud/save-uploaded-file", 200, "{\"resourceId\":\"r1\"}");
        server.answer("POST", "workmates-post", 200, poll);
        // The update reply carries the new first words, so the edit's response can be told apart
        // from the original post.
        server.answer("PUT", "workmates-post/p7/update", 200, poll.replace("Lunch?", "Lunch at one?"));
        // Called after the answers are registered, so every reply is already in place when
        // readyToPost runs.
        FeedSetup.readyToPost();
        // The feed's "poll" post type opens the editor.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreatePostActivity.startActivity(from, null, null, true, false, true);
        Activity editor = Robolectric.buildActivity(CreatePostActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        // "Required": the audience is chosen on its own screen.
        editor.findViewById(R.id.postingView).performClick();
        FeedSetup.chooseTheWholeCompany(editor);
        FeedSetup.idle(21);   // the app takes no second tap within a second

        EditText text = editor.findViewById(R.id.txtMain);
        // Typing "@Bo" triggers the mention search whose suggestion list is awaited next.
        text.append("Lunch? @Bo");
        waitFor(() -> text(editor.findViewById(R.id.mentionLst)).contains("Bob Ray"));
        // Picking the suggestion turns the typed "@Bo" into a mention of E2.
        FeedSetup.click(editor.findViewById(R.id.mentionLst), "Bob Ray");
        // The first two children of answerContentView hold the two answer fields filled below.
        ViewGroup answers = editor.findViewById(R.id.answerContentView);
        ((EditText) answers.getChildAt(0).findViewById(R.id.edtAnswer)).setText("Pizza");
        ((EditText) answers.getChildAt(1).findViewById(R.id.edtAnswer)).setText("Salad");
        // A photo from the device's picker.
        File photo = new File(editor.getCacheDir(), "lunch.png");
        // A real 4×3 PNG in the app's cache, so the picker's result points to a file that can be
        // decoded and uploaded.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // imgUpload opens a dialog whose txtChoose starts the picker for a result; the result is
        // then fed back with the photo's file URI.
        editor.findViewById(R.id.imgUpload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtChoose).performClick();
        Shadows.shadowOf(editor).receiveResult(Shadows.shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // One child in imageCollectionView means the photo has been added to the post.
        waitFor(() -> ((ViewGroup) editor.findViewById(R.id.imageCollectionView)).getChildCount() == 1);
        waitFor(() -> editor.findViewById(R.id.txtPost).isEnabled());
        editor.findViewById(R.id.txtPost).performClick();

        // Waiting for "Pizza" in the body ensures the POST carries the answers, not just any POST.
        waitFor(() -> server.last("POST", "workmates-post") != null && server.last("POST", "workmates-post").body.contains("Pizza"));
        String body = server.last("POST", "workmates-post").body;
        // The mention goes out as markup, the media as the list ["r1"], and each answer as its own
        // content entry.
        assertTrue(body, body.contains("\"content\":\"Lunch? @[Bob Ray](E2)\"") && body.contains("\"media\":[\"r1\"]")
                && body.contains("\"content\":\"Pizza\"") && body.contains("\"content\":\"Salad\""));

        // Edit from the post's menu: the editor opens filled in.
        PostActionDialog menu = new PostActionDialog(from);
        // The model is built from the saved poll, so the menu's Edit Post opens the editor filled
        // with that post.
        menu.updateMenuAction(new FeedUIModel(JsonHelper.INSTANCE.deSerialize(FeedItem.class, poll), null, true));
        menu.show();
        // Edit Post starts the editor from the bare activity with the post's data in the intent.
        FeedSetup.click(menu.getWindow().getDecorView(), "Edit Post");
        Activity edit = Robolectric.buildActivity(CreatePostActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        EditText editText = edit.findViewById(R.id.txtMain);
        // The editor shows the mention as the name alone, so "Lunch? @[name](E2)" reads as "Lunch?
        // " followed by E2's name.
        waitFor(() -> editText.getText().toString().equals("Lunch? Bob Ray"));
        // "Lunch?".length() is 6, so only characters 0 to 5 are replaced and the mention that
        // follows stays intact.
        editText.getText().replace(0, "Lunch?".length(), "Lunch at one?");
        waitFor(() -> edit.findViewById(R.id.txtPost).isEnabled());
        edit.findViewById(R.id.txtPost).performClick();

        waitFor(() -> server.last("PUT", "workmates-post/p7/update") != null);
        body = server.last("PUT", "workmates-post/p7/update").body;
        // The update must rebuild the markup around the kept mention, keep the existing answer ids
        // (a2 among them) and keep media r1.
        assertTrue(body, body.contains("\"content\":\"Lunch at one? @[Bob Ray](E2)\"") && body.contains("\"id\":\"a2\"") && body.contains("\"media\":[\"r1\"]"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void searchAGifInThePostEditorAndPostIt() throws Exception {
        System.setProperty("workmates.tenor", server.url() + "tenor/");   // the run's setting: Tenor's calls go to the stand-in
        // The featured reply has one GIF, so the picker first shows a single result.
        server.answer("GET", "tenor/featured", 200, gifs("t1"));
        // The search reply is registered for the exact path and query the editor is expected to
        // send when the search box holds "cat"; it returns two GIFs.
        server.answer("GET", "tenor/search?key=&media_filter=gif,tinygif&limit=50&q=cat", 200, gifs("c1", "c2"));
        // The settings reply gains isGiphyEnabled in administratorSettings; the GIF button is
        // awaited only after this reply.
        server.answer("GET", "settings", 200, FeedSetup.SETTINGS.replace("{\"isPageEnabled\"", "{\"administratorSettings\":{\"isGiphyEnabled\":true},\"isPageEnabled\""));
        server.answer("POST", "workmates-post", 200, POST);
        FeedSetup.readyToPost();
        // The feed's plain post type opens the editor.
        org.robolectric.android.controller.ActivityController<Activity> feed = Robolectric.buildActivity(Activity.class).setup();
        CreatePostActivity.startActivity(feed.get(), null, null, true, false, false);
        // The bare screen is paused before the editor is built over it, as when a new screen
        // covers its caller.
        feed.pause();
        Activity editor = Robolectric.buildActivity(CreatePostActivity.class, Shadows.shadowOf(feed.get()).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.postingView).performClick();
        FeedSetup.chooseTheWholeCompany(editor);
        FeedSetup.idle(21);   // the app takes no second tap within a second
        ((EditText) editor.findViewById(R.id.txtMain)).append("Friday mood");

        // btnAttachGif must be shown before it is tapped; the wait covers the time until it
        // appears.
        waitFor(() -> editor.findViewById(R.id.btnAttachGif).isShown());
        editor.findViewById(R.id.btnAttachGif).performClick();
        ViewGroup picker = editor.findViewById(R.id.giphySearchView);
        RecyclerView results = picker.findViewById(R.id.recyclerGiphyView);
        waitFor(() -> results.isShown() && results.getChildCount() == 1);   // opened: Tenor's featured GIFs
        EditText search = picker.findViewById(R.id.txtSearch);
        // Typing "cat" replaces the featured list with the two search results.
        search.setText("cat");
        waitFor(() -> results.isShown() && results.getChildCount() == 2);
        search.setText("");   // an empty search shows the featured GIFs again
        waitFor(() -> results.isShown() && results.getChildCount() == 1);
        search.setText("cat");
        waitFor(() -> results.isShown() && results.getChildCount() == 2);
        // The second result, c2, is picked; the post body below must carry c2's full rendition.
        results.getChildAt(1).findViewById(R.id.gifImageView).performClick();
        // Picking closes the picker and shows the chosen GIF as the post's attachment.
        waitFor(() -> !picker.isShown() && editor.findViewById(R.id.attachmentGiphyView).isShown());

        waitFor(() -> editor.findViewById(R.id.txtPost).isEnabled());
        editor.findViewById(R.id.txtPost).performClick();
        waitFor(() -> server.last("POST", "workmates-post") != null && server.last("POST", "workmates-post").body.contains("Friday mood"));
        // The GIF goes out as articleDetails: the full rendition's URL for both image and article,
        // its 220×160 size from the reply, and type Giphy.
        String body = server.last("POST", "workmates-post").body;
        String gif = server.url() + "gif/c2.gif";   // the picked GIF's full rendition
        assertTrue(body, body.contains("\"articleDetails\":{\"imageUrl\":\"" + gif + "\",\"articleUrl\":\"" + gif
                + "\",\"imageWidth\":220,\"imageHeight\":160,\"type\":\"Giphy\"}"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aGifWithoutATinyRenditionLeavesTheOthersShown() throws Exception {
        System.setProperty("workmates.tenor", server.url() + "tenor/");
        // The first result has only its full rendition.
        server.answer("GET", "tenor/featured", 200, gifs("t1").replace("{\"results\":[", "{\"results\":[{\"id\":\"t0\",\"media_formats\":{\"gif\":{\"url\":\""
                + server.url() + "gif/t0.gif\",\"dims\":[220,160]}}},"));
        // GIF features are turned on in settings, as in the test above, so the GIF button appears.
        server.answer("GET", "settings", 200, FeedSetup.SETTINGS.replace("{\"isPageEnabled\"", "{\"administratorSettings\":{\"isGiphyEnabled\":true},\"isPageEnabled\""));
        FeedSetup.readyToPost();
        org.robolectric.android.controller.ActivityController<Activity> feed = Robolectric.buildActivity(Activity.class).setup();
        CreatePostActivity.startActivity(feed.get(), null, null, true, false, false);
        feed.pause();
        Activity editor = Robolectric.buildActivity(CreatePostActivity.class, Shadows.shadowOf(feed.get()).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.postingView).performClick();
        FeedSetup.chooseTheWholeCompany(editor);
        FeedSetup.idle(21);
        waitFor(() -> editor.findViewById(R.id.btnAttachGif).isShown());
        editor.findViewById(R.id.btnAttachGif).performClick();
        RecyclerView results = editor.findViewById(R.id.giphySearchView).findViewById(R.id.recyclerGiphyView);
        // The featured reply holds t0, which has no tinygif, and t1; one result on screen means t0
        // was left out while t1 is still shown.
        waitFor(() -> results.isShown() && results.getChildCount() == 1);
    }

    /** Tenor's answer with these GIFs (each a full and a tiny rendition) served by the stand-in. */
    private String gifs(String... ids) {
        // One JSON object per id, with a comma only when b already holds an entry. For example
        // gifs("c1", "c2") yields c1's entry with gif/c1.gif and gif/c1-tiny.gif, then a comma,
        // then the same for c2.
        StringBuilder b = new StringBuilder();
        for (String id : ids)
            b.append(b.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"media_formats\":{\"gif\":{\"url\":\"")
                    .append(server.url()).append("gif/").append(id).append(".gif\",\"dims\":[220,160]},\"tinygif\":{\"url\":\"")
                    .append(server.url()).append("gif/").append(id).append("-tiny.gif\",\"dims\":[110,80]}}}");
        return "{\"results\":[" + b + "]}";
    }

    @Test
    @Config(qualifiers = "h2000dp") // room for the (generated, tall) status editor and calendar
    public void postASickLeaveStatusWithItsDates() throws Exception {
        // The status post as the server saves it, in group "1", which the final check expects in
        // the Feed tab.
        String status = "{\"id\":\"p9\",\"groupId\":\"1\",\"authorId\":\"E1\",\"content\":\"Off sick today\",\"isPublished\":true,\"contentType\":\"LeaveRequestPost\"}";
        // The leave-status reply wraps the saved post under "post" next to the status itself.
        server.answer("POST", "leave-status/", 200, "{\"id\":\"s1\",\"status\":\"Sick\",\"post\":" + status + "}");
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + COMPANY_POST + "],\"itemsLeft\":false}");
        // The Feed tab's "leave status" post type opens the status editor.
        ActivityController<HomeActivity> home = feedTab();
        waitFor(() -> text(home.get().findViewById(R.id.viewContent)).contains("Lunch at noon"));
        // The status editor is started from home, so openFrom can pause home and build the editor
        // from that intent.
        CreateStatusActivity.startActivity(home.get(), null, true, true, null);
        Activity editor = openFrom(home, CreateStatusActivity.class);

        editor.findViewById(R.id.txtTitle).performClick();   // "Out of Office" opens the status strip
        ((ViewGroup) editor.findViewById(R.id.viewBox)).getChildAt(1).performClick();
        // The second item in the status strip is Sick; the title shows it once chosen.
        waitFor(() -> text(editor.findViewById(R.id.txtTitle)).contains("Sick"));
        editor.findViewById(R.id.postingToView).performClick();
        FeedSetup.chooseTheWholeCompany(editor);
        ((EditText) editor.findViewById(R.id.txtMain)).append("Off sick today");
        // The 1st and 2nd of next month on the leave calendar.
        editor.findViewById(R.id.btnSetLeaveDates).performClick();
        // The calendar screen is built from the intent the editor started with btnSetLeaveDates.
        Activity dates = Robolectric.buildActivity(SelectLeaveDatesActivity.class, Shadows.shadowOf(editor).getNextStartedActivity()).setup().get();
        // Day 1 of the month after today; the test picks it and day 2, so next.plusDays(1) is the
        // expected return day.
        LocalDate next = LocalDate.now().plusMonths(1).withDayOfMonth(1);
        // The month header is matched as Month's name (upper case), a comma and the year; its
        // parent holds that month's day cells, so the clicks below cannot hit another month's
        // days.
        View month = (View) FeedSetup.find(dates.getWindow().getDecorView(), next.getMonth() + ", " + next.getYear()).getParent();
        FeedSetup.click(month, "1");
        FeedSetup.click(month, "2");
        dates.findViewById(R.id.btnSave).performClick();
        // txtUpdate turns enabled once status, audience, text and dates are set.
        waitFor(() -> editor.findViewById(R.id.txtUpdate).isEnabled());
        editor.findViewById(R.id.txtUpdate).performClick();

        waitFor(() -> server.last("POST", "leave-status/") != null);
        String body = server.last("POST", "leave-status/").body;
        // LocalDate.toString gives ISO dates, so leavingOn must be day 1 and returningOn day 2 of
        // that month.
        assertTrue(body, body.contains("\"status\":\"Sick\"") && body.contains("\"content\":\"Off sick today\"")
                && body.contains("\"leavingOn\":\"" + next + "\"") && body.contains("\"returningOn\":\"" + next.plusDays(1) + "\""));
        waitFor(editor::isFinishing);
        // The status post joins the Feed tab's list at once, and the server lists it from now on.
        waitFor(() -> FeedSetup.feed().getCompanyFeed().getMainState().getMain().containsKey("p9"));
        // From here the server lists the status post too, so the refresh after resuming shows it
        // from the server's list.
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + status + "," + COMPANY_POST + "],\"itemsLeft\":false}");
        // home was paused by openFrom; resuming brings the Feed tab back, where the status post
        // must appear.
        home.resume();
        waitFor(() -> text(home.get().findViewById(R.id.viewContent)).contains("Off sick today"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void knowledgePagesAPagesDetailAndPortalLinksOpenTheirPages() throws Exception {
        // One page with a URL; tapping it must start a screen whose extras carry that URL.
        server.answer("GET", "social-page/page-and-subcategory", 200,
                "{\"items\":[{\"page\":{\"id\":\"pg1\",\"name\":\"Handbook\",\"pageUrl\":\"http://pages.example/handbook\"}}],\"itemsLeft\":false}");
        // The page shared in the feed is fetched by id, pg2, and its URL taken from the reply.
        server.answer("GET", "page/pg2", 200, "{\"pageUrl\":\"http://pages.example/benefits\"}");
        server.answer("GET", "portal/link", 200, "[{\"id\":\"l1\",\"name\":\"Payroll\",\"url\":\"http://portal.example/pay\"}]");
        // The cookie reply gives a session cookie for the portal's domain, used when the link
        // opens.
        server.answer("POST", "cookie/create", 200, "{\"cookies\":{\"sid\":\"s1\"},\"path\":\"/\",\"domain\":\"portal.example\"}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        // More > Pages: the list, and a page opens in the in-app browser.
        GeneralActivity.Companion.startActivity(from, new DataParams(DataParamType.PAGE));
        // More > Pages is GeneralActivity started with DataParamType.PAGE.
        Activity pages = Robolectric.buildActivity(GeneralActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(() -> text(pages.findViewById(R.id.recyclerView)).contains("Handbook"));
        FeedSetup.click(pages.findViewById(R.id.recyclerView), "Handbook");
        // Only the extras' string form is checked, so the URL may sit under any key.
        assertTrue(String.valueOf(Shadows.shadowOf(pages).getNextStartedActivity().getExtras()).contains("http://pages.example/handbook"));

        // A page shared in the feed: its card fetches the page, then opens it.
        FeedHelper.INSTANCE.openPageDetail(from, "pg2", "Benefits");
        // peek leaves the intent in place until getNextStartedActivity takes it on the next line.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        assertTrue(String.valueOf(Shadows.shadowOf(from).getNextStartedActivity().getExtras()).contains("http://pages.example/benefits"));

        // More > Portal: a link opens signed in (with the session cookie) in the web screen.
        GeneralActivity.Companion.startActivity(from, new DataParams(DataParamType.PORTAL));
        Activity portal = Robolectric.buildActivity(GeneralActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(() -> text(portal.findViewById(R.id.recyclerView)).contains("Payroll"));
        FeedSetup.idle(21);   // the app takes no second tap within a second
        FeedSetup.click(portal.findViewById(R.id.recyclerView), "Payroll");
        waitFor(() -> Shadows.shadowOf(portal).peekNextStartedActivity() != null);
        // The link opens with hideNavigationBar=true appended to its URL.
        assertTrue(String.valueOf(Shadows.shadowOf(portal).getNextStartedActivity().getExtras()).contains("http://portal.example/pay?hideNavigationBar=true"));
    }

    @Test
    @Config(qualifiers = "h6000dp") // a screen tall enough for the (generated, tall) post cards
    public void theAnnouncementsGalleryABirthdayBundleAndFavouritePostsShowTheirPosts() throws Exception {
        // The gallery reply holds one announcement, so the empty message must not appear.
        server.answer("GET", "workmates-post/announcement/gallery", 200, "{\"items\":[{\"id\":\"a1\",\"authorId\":\"E1\",\"title\":\"Holiday hours\","
                + "\"isCompanyAnnouncement\":true,\"isPublished\":true}],\"itemsLeft\":false}");
        // Both bundle posts come from a single POST that asks for their details by id.
        server.answer("POST", "workmates-post/details/info", 200, "[{\"id\":\"b1\",\"authorId\":\"E1\",\"contentType\":\"BirthdayPost\","
                + "\"content\":\"Happy birthday Bob\",\"isPublished\":true},{\"id\":\"b2\",\"contentType\":\"BirthdayPost\",\"isPublished\":true}]");
        // The list reply marks the post as a favourite; the favourites Posts tab must request with
        // isFavorite=true.
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + POST.replace("\"isPublished\"", "\"isFavorite\":true,\"isPublished\"") + "],\"itemsLeft\":false}");

        // More > Announcements.
        Activity gallery = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        waitFor(() -> text(gallery.findViewById(R.id.recyclerView)).contains("Holiday hours"));
        assertFalse(text(gallery.getWindow().getDecorView()).contains("There are no Announcements"));

        // A birthdays card opens its bundle.
        DataParams params = new DataParams();
        params.setBundleIds(new ArrayList<>(Arrays.asList("b1", "b2")));
        params.setTitle("Birthdays");
        // BundleFeedActivity's own getIntent packs the ids and title, as the birthdays card would.
        Activity bundle = Robolectric.buildActivity(BundleFeedActivity.class, BundleFeedActivity.Companion.getIntent(gallery, params)).setup().get();
        waitFor(() -> text(bundle.findViewById(R.id.recyclerView)).contains("Happy birthday Bob"));
        // The request body must carry b2 as well as b1, so the whole bundle is fetched.
        assertTrue(server.last("POST", "workmates-post/details/info").body.contains("b2"));

        // Favourites > Posts.
        Activity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // mnPost switches the favourites screen to its Posts tab.
        favourites.findViewById(R.id.mnPost).performClick();
        waitFor(() -> text(favourites.findViewById(R.id.contentView)).contains("Lunch at noon"));
        assertTrue(server.last("GET", "workmates-post").query.contains("isFavorite=true"));
    }

    @Test
    @Config(qualifiers = "h6000dp") // a screen tall enough for both (generated, tall) post cards
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the poll's result row is drawn into a Bitmap as on a device
    public void voteInAPollAndRsvpToAnEventFromTheirCards() throws Exception {
        // Pizza starts with one vote and Salad with none, so a vote for Salad makes two votes in
        // all.
        String poll = "{\"id\":\"p2\",\"content\":\"Lunch: pizza or salad?\",\"authorId\":\"E1\",\"isPublished\":true,\"contentType\":\"PollPost\","
                + "\"pollDetails\":{\"answers\":[{\"id\":\"a1\",\"content\":\"Pizza\",\"numberOfVotes\":1},{\"id\":\"a2\",\"content\":\"Salad\"}]}}";
        // An event with no attendees yet; the RSVP reply raises the count to one.
        String event = "{\"id\":\"p3\",\"authorId\":\"E1\",\"isPublished\":true,\"contentType\":\"CompanyEventPost\","
                + "\"eventDetails\":{\"title\":\"Team lunch\",\"description\":\"Lunch by the lake\",\"attendeesCount\":0}}";
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + poll + "," + event + "],\"itemsLeft\":false}");
        server.answer("POST", "poll/vote", 200, "");
        server.answer("PUT", "workmates-post/p3/rsvp", 200, "{\"attendeesCount\":1}");
        DataParams params = new DataParams();
        params.setSearch("lunch");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FilterFeedActivity.Companion.startActivity(from, params);
        Activity feed = Robolectric.buildActivity(FilterFeedActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(() -> text(feed.findViewById(R.id.recyclerView)).contains("Salad") && text(feed.findViewById(R.id.recyclerView)).contains("Team lunch"));
        // The cards' formatted lines show their values, not their placeholder words.
        FeedSetup.click(feed.findViewById(R.id.recyclerView), "View results");
        String cards = text(feed.findViewById(R.id.recyclerView));
        // Pizza's single vote gives "1 total vote" and "1 vote", and the event card says "posted
        // an event".
        assertTrue(cards, cards.contains("1 total vote") && cards.contains("1 vote") && cards.contains("posted an event"));
        // "Go back" leaves the results view so the answers can be voted on again.
        FeedSetup.click(feed.findViewById(R.id.recyclerView), "Go back");

        FeedSetup.click(feed.findViewById(R.id.recyclerView), "Salad");
        // After voting, each answer has one of two votes, so 50% shows.
        waitFor(() -> server.last("POST", "poll/vote") != null && text(feed.findViewById(R.id.recyclerView)).contains("50%"));
        assertTrue(server.last("POST", "poll/vote").body.contains("a2"));
        // Salad's result row (the voting list is hidden now): 1 of 2 votes fills half its bar in the voted answer's colour.
        View row = (View) FeedSetup.find(feed.findViewById(R.id.recyclerView), "Salad").getParent(), bar = row.findViewById(R.id.percentView);
        // The bar is drawn only after layout gives it a size, so the test waits for both
        // dimensions.
        waitFor(() -> bar.getWidth() > 0 && bar.getHeight() > 0);
        Bitmap picture = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(picture));
        // The sample sits 1/100 of the bar's width past its left edge, at mid-height, inside the
        // half that 50% fills; for a 400-pixel bar that is 4 pixels in.
        int inTheFill = picture.getPixel(bar.getLeft() + bar.getWidth() / 100, bar.getTop() + bar.getHeight() / 2);
        // Comparing hex strings makes a failure show both colours readably.
        assertEquals(Integer.toHexString(feed.getColor(R.color.notifyBackground)), Integer.toHexString(inTheFill));

        // goingView opens a dialog of RSVP choices; btnGoingItem sends Attending.
        feed.findViewById(R.id.goingView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGoingItem).performClick();
        waitFor(() -> server.last("PUT", "workmates-post/p3/rsvp") != null);
        assertTrue(server.last("PUT", "workmates-post/p3/rsvp").body.contains("Attending"));
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void reactToAPostFromItsCardSeeWhoReactedAndShareIt() throws Exception {
        FeedSetup.readyToPost();   // Bob Ray (E2) is known
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + POST + "],\"itemsLeft\":false}");
        server.answer("POST", "reaction", 200, "");
        // The share reply gives the link to share, which the chooser intent must carry as its
        // text.
        server.answer("POST", "workmates-post/p1/shared-external-app", 200, "{\"url\":\"http://share.example/p1\",\"appId\":\"x1\"}");
        // The reactors reply names E2 with a Happy reaction, so the reactions screen shows E2's
        // name.
        server.answer("GET", "reaction/reactors/p1", 200, "[{\"authorId\":\"E2\",\"reactionType\":\"Happy\",\"count\":1}]");
        DataParams params = new DataParams();
        params.setSearch("lunch");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FilterFeedActivity.Companion.startActivity(from, params);
        Activity feed = Robolectric.buildActivity(FilterFeedActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(() -> text(feed.findViewById(R.id.recyclerView)).contains("Lunch at noon"));

        // The whole list is used as the card, since it holds only one post; each findViewById
        // below finds that post's control.
        View card = feed.findViewById(R.id.recyclerView);
        // A plain tap on likeView reacts with ThumbsUp.
        card.findViewById(R.id.likeView).performClick();
        waitFor(() -> server.last("POST", "reaction") != null);
        assertTrue(server.last("POST", "reaction").body.contains("ThumbsUp"));

        // The card shows its reactions once the like is in the store.
        waitFor(() -> card.findViewById(R.id.reactCollectionView) != null);
        // The reactions row shows up once the like is in the store, and tapping it starts the
        // reactions screen.
        card.findViewById(R.id.reactCollectionView).performClick();
        Activity reactors = Robolectric.buildActivity(ReactionDetailsActivity.class, Shadows.shadowOf(feed).getNextStartedActivity()).setup().get();
        waitFor(() -> text(reactors.getWindow().getDecorView()).contains("Bob Ray"));

        // Share: the share sheet offers the post's link; the app the user picks is reported back.
        card.findViewById(R.id.shareView).performClick();
        // Sharing first reports the share to the server, then opens the system chooser.
        waitFor(() -> server.last("POST", "workmates-post/p1/shared-external-app") != null);
        // The first report names the platform, Android.
        assertTrue(server.last("POST", "workmates-post/p1/shared-external-app").body.contains("Android"));
        waitFor(() -> Shadows.shadowOf(feed).peekNextStartedActivity() != null);
        Intent sheet = Shadows.shadowOf(feed).getNextStartedActivity();
        // The started intent is a chooser wrapping the real share intent with the post's link as
        // its text.
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        assertEquals("http://share.example/p1", ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The receiver is called as the chooser would call it, with the chosen app's component; a
        // second report naming Email must follow.
        new PostShareReceiver().onReceive(feed, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.google.android.gm", "Gm")));
        waitFor(() -> server.last("POST", "workmates-post/p1/shared-external-app").body.contains("Email"));
    }

    @Test
    @Config(qualifiers = "h6000dp")
    public void approveAPendingPostAndDenyAPendingCommentOnTheRequestsScreen() throws Exception {
        FeedSetup.readyToPost();   // Bob Ray (E2), who commented on his post, is known
        // A pending post waiting for approval in channel g1.
        server.answer("GET", "workmates-post/private/pending", 200, "{\"items\":[{\"id\":\"p9\",\"groupId\":\"g1\",\"authorId\":\"E1\","
                + "\"content\":\"Please approve me\",\"isPending\":true,\"isPublished\":true,\"contentType\":\"TextPost\"}],\"itemsLeft\":false}");
        // A pending comment whose author and post owner are both E2, so the request line names E2
        // twice.
        server.answer("GET", "workmates-post/comment/private/pending", 200, "{\"items\":[{\"id\":\"c9\",\"postId\":\"p1\",\"authorId\":\"E2\","
                + "\"postOwnerId\":\"E2\",\"content\":\"A rude remark\",\"isPending\":true}],\"itemsLeft\":false}");
        server.answer("PUT", "workmates-post/private/p9/approve-or-deny", 200, "");
        server.answer("DELETE", "workmates-post/comment/private/approve-or-deny/c9", 200, "");
        // The params say the user is an admin with one pending post and one pending comment, so
        // the screen opens on post requests.
        PendingParams params = new PendingParams();
        params.setChannelId("g1");
        params.setAdmin(true);
        params.setHasPending(true);
        params.setPendingCount(1);
        params.setHasComment(true);
        params.setCommentCount(1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RequestFeedActivity.Companion.startActivity(from, params);
        Activity requests = Robolectric.buildActivity(RequestFeedActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        // The same viewContent container shows post requests first and comment requests after
        // commentView is tapped.
        View list = requests.findViewById(R.id.viewContent);

        waitFor(() -> text(list).contains("Please approve me"));
        server.answer("GET", "workmates-post/private/pending", 200, "{\"items\":[],\"itemsLeft\":false}");   // as the server has it once approved
        // Approve sends the PUT; the list reply is already empty, so the refreshed list drops the
        // post.
        FeedSetup.click(list, "Approve");
        waitFor(() -> server.last("PUT", "workmates-post/private/p9/approve-or-deny") != null);
        waitFor(() -> !text(list).contains("Please approve me"));

        // commentView switches the requests screen to the comment requests.
        requests.findViewById(R.id.commentView).performClick();
        waitFor(() -> text(list).contains("A rude remark"));
        assertTrue(text(list), text(list).contains("Bob Ray commented on Bob Ray's post"));
        // As the server has it once the comment is denied.
        server.answer("GET", "workmates-post/comment/private/pending", 200, "{\"items\":[],\"itemsLeft\":false}");
        // Deny sends the DELETE for c9; the refreshed list, now empty, drops the comment.
        FeedSetup.click(list, "Deny");
        waitFor(() -> server.last("DELETE", "workmates-post/comment/private/approve-or-deny/c9") != null);
        waitFor(() -> !text(list).contains("A rude remark"));
    }

    @Test
    public void theRequestsScreenWithoutPostRequestsOpensItsFirstSection() throws Exception {
        server.answer("GET", "workmates-post/comment/private/pending", 200, NO_COMMENTS);
        // No pending posts are flagged, only comments and schedules, so there is no post requests
        // section to open first.
        PendingParams params = new PendingParams();
        params.setChannelId("g1");
        params.setHasComment(true);
        params.setHasSchedule(true);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RequestFeedActivity.Companion.startActivity(from, params);
        // Opening succeeds only if some section's fragment is placed in viewContent; the wait
        // below checks just that one is there.
        RequestFeedActivity requests = Robolectric.buildActivity(RequestFeedActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        // Nothing is waiting anywhere: the comment requests, the first section there is, open.
        waitFor(() -> requests.getSupportFragmentManager().findFragmentById(R.id.viewContent) != null);
    }
}
