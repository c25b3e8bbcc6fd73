/*
 * Exercises feed and social jobs (company feed, post detail and comments, the post menu, the
 * gallery, spotlight, leave status, favourites and the home page's latest posts) through the app's
 * actions and screens. Each setUp takes a StandInServer from FeedSetup.start, and each test
 * registers answers for a method and path. Each test then starts an app action or builds a screen
 * from the app's own intent. It polls with waitFor until the feed store, a request recorded by the
 * server, or visible text matches. The feed and waitFor helpers hand off to FeedSetup.
 */
package drataren.workmates.feed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.favorite.store.actions.AddFavoriteAction;
import drataren.workmates.home.action.SyncPostHomeAction;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.kotlin.favorite.action.UpdateFavoriteChannelAction;
import drataren.workmates.kotlin.feed.action.SyncFeedAction;
import drataren.workmates.kotlin.feed.model.FeedFilter;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.FeedUIModel;
import drataren.workmates.kotlin.feed.store.FeedState;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.feed.ui.view.EditCommentGroupView;
import drataren.workmates.kotlin.share.exception.PermissionException;
import drataren.workmates.kotlin.share.helper.ExecutePostCallbackError;
import drataren.workmates.kotlin.share.model.ErrorModel;
import drataren.workmates.kotlin.share.model.SyncType;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.social.actions.CreateStatusAction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity;
import drataren.workmates.social.timeline.ui.list.PostActionDialog;
import drataren.workmates.social.ui.widget.SpotlightDetailActivity;
import server.StandInServer;

import static drataren.workmates.feed.FeedSetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Feed and social jobs through the app's own actions and screens, against the stand-in server, signed in as E1.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * The two media items matter: the gallery test expects two pages. Comments are enabled so the
     * detail screen has a comment box. Other tests reuse this post with its id or fields swapped
     * by replace.
     */
    private static final String POST = "{\"id\":\"p1\",\"content\":\"Lunch at noon\",\"authorId\":\"E1\",\"isPublished\":true,"
            + "\"contentType\":\"TextPost\",\"areCommentsEnabled\":true,"
            + "\"media\":[{\"resourceId\":\"r1\"},{\"resourceId\":\"r2\"}]}";
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is reassigned before every test, so each test registers its own answers.
        server = FeedSetup.start();
    }

    private static FeedState feed() {
        return FeedSetup.feed();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        FeedSetup.waitFor(done);
    }

    @Test
    public void readTheCompanyFeedAndSearchIt() throws Exception {
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + POST + "],\"itemsLeft\":false}");

        // The final number is different in each SyncFeedAction call. The search filter is given id
        // 2L, the same number passed with it.
        new SyncFeedAction(SyncType.LATEST, new FeedFilter(), null, true, false, 1L).start();
        waitFor(() -> feed().getCompanyFeed().getMainState().getMain().containsKey("p1"));

        FeedFilter search = new FeedFilter();
        search.updateSearch("lunch");
        search.setId(2L);
        new SyncFeedAction(SyncType.LATEST, search, null, true, false, 2L).start();
        // Only the request is checked here, for a query that carries search=lunch; the search
        // results are not looked at.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.query != null && r.query.contains("search=lunch")));
    }

    @Test
    public void openAPostAndComment() throws Exception {
        server.answer("GET", "workmates-post/p1", 200, POST);
        server.answer("GET", "workmates-post/p1/comment", 200, "{\"items\":[],\"itemsLeft\":false}");
        server.answer("POST", "workmates-post/p1/comment", 200,
                "{\"id\":\"c1\",\"postId\":\"p1\",\"content\":\"See you there\",\"authorId\":\"E1\"}");

        Activity activity = Robolectric.buildActivity(FeedDetailActivity.class,
                FeedDetailActivity.Companion.getIntent(org.robolectric.RuntimeEnvironment.getApplication(), null, "p1", null, true))
                .setup().get();
        // First the comment page must be requested, then the comment box must exist, before any
        // text is typed.
        waitFor(() -> server.last("GET", "workmates-post/p1/comment") != null);
        waitFor(() -> activity.findViewById(R.id.editCommentGroupView) != null);

        EditCommentGroupView edit = activity.findViewById(R.id.editCommentGroupView);
        edit.getTxtComment().setText("See you there");
        activity.findViewById(R.id.btnPost).performClick();

        waitFor(() -> server.last("POST", "workmates-post/p1/comment") != null);
        // The comment request's body must carry the typed text.
        assertTrue(server.last("POST", "workmates-post/p1/comment").body.contains("See you there"));
        // The box is emptied for the next comment.
        assertEquals("", edit.getTxtComment().getText().toString());
    }

    @Test
    public void favouriteThenDeleteAPostFromItsMenu() throws Exception {
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + POST + "],\"itemsLeft\":false}");
        server.answer("DELETE", "workmates-post/p1", 200, "");
        new SyncFeedAction(SyncType.LATEST, new FeedFilter(), null, true, false, 3L).start();
        waitFor(() -> feed().getCompanyFeed().getMainState().getMain().containsKey("p1"));

        // The menu is built from the store's own copy of the post.
        FeedItem item = feed().getCompanyFeed().getMainState().getMain().get("p1");
        // The favourite answer is the post with isFavorite true, put in front of isPublished by
        // the replace.
        server.answer("PUT", "favorite/workmates-post/p1", 200, POST.replace("\"isPublished\"", "\"isFavorite\":true,\"isPublished\""));
        // A plain activity is enough to host the dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PostActionDialog menu = new PostActionDialog(activity);
        menu.updateMenuAction(new FeedUIModel(item, null, true));
        menu.show();
        FeedSetup.click(menu.getWindow().getDecorView(), "Add to Favorites");
        waitFor(() -> server.last("PUT", "favorite/workmates-post/p1") != null);

        // A new menu is built from the same item for the delete; the item was not reloaded after
        // the favourite.
        menu = new PostActionDialog(activity);
        menu.updateMenuAction(new FeedUIModel(item, null, true));
        menu.show();
        FeedSetup.click(menu.getWindow().getDecorView(), "Delete");
        // The delete is confirmed through the latest dialog, the one opened by the menu.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete).performClick();

        waitFor(() -> server.last("DELETE", "workmates-post/p1") != null);
        // After the DELETE request, p1 must also leave the company feed map.
        waitFor(() -> !feed().getCompanyFeed().getMainState().getMain().containsKey("p1"));
    }

    @Test
    public void mediaViewerPagesThroughAPostsPictures() throws Exception {
        server.answer("GET", "workmates-post", 200, "{\"items\":[" + POST + "],\"itemsLeft\":false}");
        new SyncFeedAction(SyncType.LATEST, new FeedFilter(), null, true, false, 4L).start();
        waitFor(() -> feed().getCompanyFeed().getMainState().getMain().containsKey("p1"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 is the second of the post's two pictures. The started intent is read back and
        // used to build the gallery.
        GalleryActivity.startActivity(from, null, "p1", 1, null);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // It opens at the picture that was tapped.
        assertEquals(1, pager.getCurrentItem());
        // The position text is the index plus one over the count: index 1 of 2 gives 2/2.
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.txtPosition)).getText().toString());
    }

    @Test
    public void aPostThatIsGoneSaysSoAndCloses() throws Exception {
        // No access (403) or deleted (404): the screen says the post has been deleted and closes.
        for (int code : new int[]{403, 404}) {
            // The ids p403 and p404 are distinct, so each pass has its own answers.
            String id = "p" + code;
            server.answer("GET", "workmates-post/" + id, code, "{}");
            server.answer("GET", "workmates-post/" + id + "/comment", 200, "{\"items\":[],\"itemsLeft\":false}");
            Activity post = Robolectric.buildActivity(FeedDetailActivity.class,
                    FeedDetailActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), null, id, null, false)).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This post has been deleted"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.actionView).performClick();
            // Tapping the dialog's action finishes the screen.
            assertTrue(code + " closes the screen", post.isFinishing());
        }
    }

    @Test
    public void updatingALeaveThatBeganYesterdayPutsTheUserOnLeaveNow() throws Exception {
        // This answer is for the leave's id, ls1.
        server.answer("PUT", "leave-status/ls1", 200, "{\"id\":\"s1\",\"status\":\"Sick\"}");
        // A thread-safe list is used, since messages may be added while the test thread reads it.
        java.util.List<Integer> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
        drataren.android.redux.stores.StoreFactory.get(drataren.workmates.social.timeline.store.SocialStore.class)
                .messageChange().subscribe(m -> messages.add(m.resId));
        // This drops anything delivered at subscription, so only messages from the action below
        // are counted.
        messages.clear();
        CalendarLeaveEvent leave = new CalendarLeaveEvent(LeaveStatusType.Sick);
        leave.setId("ls1");
        // The leave runs from yesterday's midnight to tomorrow's, so it covers the present moment.
        leave.leavingOn = DateTimeHelper.addDateByDay(DateTimeHelper.getTodayMidnight(), -1);
        leave.returningOn = DateTimeHelper.addDateByDay(DateTimeHelper.getTodayMidnight(), 1);
        ApiSocialItem status = new ApiSocialItem();
        status.content = "Off sick";
        status.contentType = ContentType.LeaveRequestPost;

        new CreateStatusAction(null, status, null, null, "Off sick", leave, false, new java.util.HashMap<>()).start();

        waitFor(() -> server.last("PUT", "leave-status/ls1") != null && !messages.isEmpty());
        // The newest message must be the on-leave string.
        assertEquals(Integer.valueOf(R.string.You_are_now_on_a_leave), messages.get(messages.size() - 1));
    }

    @Test
    public void aSpotlightOpenedBeforeItsPostIsLoadedShowsItOnceLoaded() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Post p5 is not in the store yet when the spotlight screen opens.
        SpotlightDetailActivity.startActivity(from, null, "p5", false);
        Activity spotlight = Robolectric.buildActivity(SpotlightDetailActivity.class, org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        // A tap on the avatar before the post is there opens nothing.
        spotlight.findViewById(R.id.imgAvatar).performClick();

        // Only now is p5 served, as a spotlight post with one answer. The sync below loads it into
        // the open screen.
        server.answer("GET", "workmates-post", 200, "{\"items\":[{\"id\":\"p5\",\"authorId\":\"E1\",\"isPublished\":true,"
                + "\"contentType\":\"SpotlightPost\",\"spotlightQuestionsAndAnswers\":[{\"question\":\"1\",\"answer\":\"I run the lunch club\"}]}],\"itemsLeft\":false}");
        new SyncFeedAction(SyncType.LATEST, new FeedFilter(), null, true, false, 5L).start();
        waitFor(() -> text(spotlight.findViewById(R.id.viewAnswerContainer)).contains("I run the lunch club"));
    }

    @Test
    public void favouriteAChannel() throws Exception {
        server.answer("PUT", "favorite/group/g1", 200, "{\"id\":\"g1\",\"isFavorite\":true}");

        new UpdateFavoriteChannelAction("g1", true).start();

        waitFor(() -> server.last("PUT", "favorite/group/g1") != null);
    }

    @Test
    @Config(qualifiers = "h6000dp") // room for the post's pictures and its comment
    public void aCommentWithoutAGifShowsNoGifBox() throws Exception {
        server.answer("GET", "workmates-post/p1", 200, POST);
        server.answer("GET", "workmates-post/p1/comment", 200, "{\"items\":[{\"id\":\"c1\",\"postId\":\"p1\",\"authorId\":\"E1\","
                + "\"content\":\"See you there\"}],\"itemsLeft\":false}");
        Activity activity = Robolectric.buildActivity(FeedDetailActivity.class,
                FeedDetailActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), null, "p1", null, true)).setup().get();
        // Waits for the comment's text to be rendered.
        waitFor(() -> FeedSetup.find(activity.getWindow().getDecorView(), "See you there") != null);
        View row = FeedSetup.find(activity.getWindow().getDecorView(), "See you there");
        while (row.findViewById(R.id.socialGifView) == null) row = (View) row.getParent();
        // The gif view must be GONE, not just invisible, so it takes up no space.
        assertEquals(View.GONE, row.findViewById(R.id.socialGifView).getVisibility());
    }

    @Test
    public void aRefusedRequestShowsTheServersMessage() throws Exception {
        server.answer("GET", "workmates-post/p1", 200, POST);
        server.answer("GET", "workmates-post/p1/comment", 200, "{\"items\":[],\"itemsLeft\":false}");
        Activity activity = Robolectric.buildActivity(FeedDetailActivity.class,
                FeedDetailActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), null, "p1", null, true)).setup().get();
        waitFor(() -> server.last("GET", "workmates-post/p1/comment") != null);
        ErrorModel error = new ErrorModel();
        error.setError("PostLocked");
        error.setErrorMessage("This post is locked");
        // The post error callback is invoked directly with a 403 PermissionException carrying the
        // ErrorModel. Its errorMessage is the text expected on screen.
        new ExecutePostCallbackError(activity).invoke(new PermissionException(403, null, error));
        waitFor(() -> text(activity.getWindow().getDecorView()).contains("This post is locked"));
    }

    @Test
    public void aPostGoneFromTheHomePagesLatestPostsIsNoLongerFoundThere() throws Exception {
        // The reference holds the latest emission of all posts.
        AtomicReference<ImmutableSet<SocialItem>> all = new AtomicReference<>();
        drataren.android.redux.stores.StoreFactory.get(HomeStore.class).obsAllPosts.subscribe(all::set);
        // held stays false until the store has emitted at least once.
        Predicate<String> held = id -> all.get() != null && all.get().toList().stream().anyMatch(item -> id.equals(item.postId));
        server.answer("GET", "home-page/latest-posts", 200, "[" + POST + "]");
        new SyncPostHomeAction().start();
        waitFor(() -> held.test("p1"));

        // Registering the same path again replaces the answer: the list now holds the post with p1
        // replaced by p2.
        server.answer("GET", "home-page/latest-posts", 200, "[" + POST.replace("p1", "p2") + "]");
        new SyncPostHomeAction().start();
        waitFor(() -> held.test("p2"));
        // Once p2 is held, p1 must be gone, so the new list replaced the old one instead of being
        // merged into it.
        assertFalse(held.test("p1"));
    }

    @Test
    public void anAddedFavouriteIsSentToTheFavouritesList() throws Exception {
        // The list named Favorites has id 7; the added employee is expected to be posted to that
        // list's employee path.
        server.answer("GET", "workmates-list/employee-list", 200, "[{\"id\":7,\"name\":\"Favorites\"}]");
        server.answer("POST", "workmates-list/employee-list/7/employee", 200, "");
        new AddFavoriteAction(Collections.singletonList("E3")).start();
        waitFor(() -> server.last("POST", "workmates-list/employee-list/7/employee") != null);
    }
}
