/*
 * Drives channel and inbox flows under Robolectric against StandInServer, signed in as E1. Each
 * test first sets canned answers for a method and path, then starts one of the app's actions,
 * helpers or screens. It then polls with waitFor until a store state, a recorded request or a
 * shown piece of text matches. setUp builds ActivityStartup, waits until the auth, setting and
 * channel stores have states, and then writes the user and settings straight into those stores.
 * The view helpers find, shows and count walk the view tree for shown TextViews whose trimmed text
 * equals the given text exactly.
 */
package drataren.workmates.channels;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import drataren.android.framework.database.Dispatcher;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.JsonHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.action.SyncPendingMemberAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.ui.ChannelActivity;
import drataren.workmates.group.ui.ChannelDetailActivity;
import drataren.workmates.group.ui.GroupMembersActivity;
import drataren.workmates.home.ui.BottomBarView;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.R;
import drataren.workmates.inbox.action.SearchThreadAction;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.SearchType;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.action.DeleteChannelFileAction;
import drataren.workmates.kotlin.channel.action.SyncChannelDetailAction;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.model.ChannelWidgetInfo;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.channel.store.ChannelState;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.channel.ui.ChannelFileActivity;
import drataren.workmates.kotlin.channel.ui.SelectChannelActivity;
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.people.models.People;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.params.FeedParams;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.dialog.ExecutingDialog;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Channel and inbox jobs through the app's own actions and helpers, against the stand-in server, signed in as E1.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * Static, so the first test starts the server and every later test in the class reuses it.
     */
    private static StandInServer server;
    /**
     * The startup activity built in setUp. Tests use it as the Context for helpers and screen
     * intents, and opensWebPage reads its shadow for started intents.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The null check means start(0) runs only for the first test. Later tests skip it and keep
        // the same url.
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        // Set on every setUp, before the app is built, even when the server was already running.
        System.setProperty("workmates.server", server.url());
        activity = Robolectric.buildActivity(ActivityStartup.class).create().get();
        // setInfo and updateSettingModel below write into these stores, so all three must have a
        // current state first. Otherwise the test would act on stores that have not finished
        // starting.
        waitFor(() -> AuthStore.Companion.getInstance().getCurrentState() != null
                && SettingStore.Companion.getInstance().getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(ChannelStore.class).getCurrentState() != null);
        // Only the id is set. E1 is the id the channel queries in later tests carry, for example
        // group?page=100&includeMemberId=E1.
        Employee me = new Employee();
        me.setId("E1");
        AuthStore.Companion.getInstance().setInfo("token-1", me);
        // Both isWorkmatesEnabled and isChatEnabled are true, deserialized from the same JSON
        // shape the settings endpoint returns.
        SettingStore.Companion.getInstance().updateSettingModel(JsonHelper.INSTANCE.deSerialize(SettingModel.class,
                "{\"tenant\":{\"applicationSettings\":{\"isWorkmatesEnabled\":true,\"isChatEnabled\":true}}}"));
    }

    /**
     * Reads the state again on each call, so a lambda given to waitFor sees each new state and not
     * one captured at the start.
     */
    private static ChannelState channels() {
        return StoreFactory.INSTANCE.getStore(ChannelStore.class).getCurrentState();
    }

    /**
     * Polls up to 400 times with a 50 ms sleep, so about 20 seconds. Each round idles the main
     * looper so posted callbacks and store updates run. The final assert fails the test if the
     * condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * GroupHelper.joinChannel should send the membership PUT and put the channel into the channel
     * map. The GET answer with isMember true is what the map entry can come from.
     */
    @Test
    public void joinChannelMovesItToMyChannels() throws Exception {
        // Answers are set before the helper runs because the helper makes its requests straight
        // away.
        server.answer("PUT", "group/g5/member", 200, "");
        server.answer("GET", "group/g5", 200, "{\"id\":\"g5\",\"name\":\"Books\",\"isMember\":true}");
        Group group = new Group();
        group.id = "g5";
        group.name = "Books";

        // Only id and name are set on the Group; the rest comes from the server's GET answer.
        GroupHelper.joinChannel(activity, group);

        waitFor(() -> channels().getChannelMap().containsKey("g5"));
        assertNotNull(server.last("PUT", "group/g5/member"));
    }

    /**
     * A 404 for the detail sync should come back as the action's code once the dispatcher has
     * emitted the action's event.
     */
    @Test
    public void channelDetailReportsMissingChannel() throws Exception {
        server.answer("GET", "group/g404", 404, "{\"error\":\"GroupNotFound\"}");
        SyncChannelDetailAction action = new SyncChannelDetailAction("g404");
        // A one-element array, because the subscriber lambda can only write to an effectively
        // final variable.
        final Object[] event = new Object[1];
        // Matches by reference to this action instance, so events from any other action are
        // ignored.
        Dispatcher.Companion.getActionSubject().filter(e -> e.getAction() == action).subscribe(e -> event[0] = e);

        // The subscription is made before start, so the event cannot be emitted before anyone is
        // listening.
        action.start();

        // Waiting for the event first means getCode is read only after the response has been
        // handled.
        waitFor(() -> event[0] != null);
        // ChannelDetailActivity shows "does not exist" on this code.
        assertEquals(404, action.getCode());
    }

    /**
     * Opens the detail screen of channel g1 and checks, in turn, its name, link widget, empty
     * feed, who's-out count and recent files. It ends by checking that another channel's 404 does
     * not raise a dialog here.
     */
    @Test
    public void channelDetailWithItsInfoWidgets() throws Exception {
        server.answer("GET", "group/g1", 200, "{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true,\"privacyType\":\"Open\"}");
        // The query parameters are part of the answered path. The widget answer lists three
        // widgets: w1 (Links, with one link), w2 (WhoIsOut) and w3 (RecentFiles).
        server.answer("GET", "feed/widget?groupId=g1&maxPictures=7&maxLinks=5", 200,
                "[{\"id\":\"w1\",\"type\":\"Links\",\"title\":\"Docs\",\"links\":[{\"url\":\"https://docs.example\",\"title\":\"Handbook\"}]},"
                + "{\"id\":\"w2\",\"type\":\"WhoIsOut\"},{\"id\":\"w3\",\"type\":\"RecentFiles\"}]");
        // An empty page with itemsLeft false gives the feed no posts.
        server.answer("GET", "workmates-post", 200, "{\"items\":[],\"itemsLeft\":false}");
        // todayTotalLeaves 2 is the number later expected as "2 people out".
        server.answer("GET", "leave-status/overview?groupId=g1", 200, "{\"todayTotalLeaves\":2,\"todayTopLeaves\":[]}");
        // This is the file list behind the RecentFiles widget w3; plan.pdf is looked for on screen
        // later.
        server.answer("GET", "feed/widget/recent-files?groupId=g1&page=5", 200, "[{\"id\":\"f1\",\"name\":\"plan.pdf\"}]");
        // The settings are fetched through GetSettingsAction and enable workmates. The screen is
        // built only after hasWorkmates turns true.
        server.answer("GET", "settings", 200, "{\"tenant\":{\"applicationSettings\":{\"isWorkmatesEnabled\":true}}}");
        new GetSettingsAction().start();
        // The setting is in place before the screen is built.
        waitFor(SettingHelper::hasWorkmates);

        // setup() takes the activity through create, start and resume so its views exist and it
        // can begin loading.
        Activity screen = Robolectric.buildActivity(ChannelDetailActivity.class, ChannelDetailActivity.getIntent(activity, "g1")).setup().get();

        // Waits for both the shown name and a non-empty widget list in the store for g1.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Sales") && channels().getWidgetInfo("g1") != null
                && !channels().getWidgetInfo("g1").getWidgets().isEmpty());
        // Widgets keep the server's order, so index 0 is w1, the Links widget.
        ChannelWidgetInfo info = channels().getWidgetInfo("g1");
        // The first link of w1 carries the url from the answer.
        assertEquals("https://docs.example", info.getWidgets().get(0).getLinks().get(0).getUrl());
        // The channel has no posts: its feed says so, in one row.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "There are no posts"));
        // Exactly one shown TextView with that text, not one per list section.
        assertEquals(1, count(screen.getWindow().getDecorView(), "There are no posts"));
        // Who's out: the channel's own count from the server.
        screen.findViewById(R.id.indInfo).performClick();
        // The 2 comes from todayTotalLeaves in the leave-status answer for g1.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "2 people out"));
        // Recent files: the widget's title and its file rows.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Recent Files") && shows(screen.getWindow().getDecorView(), "plan.pdf"));
        // Another channel's detail coming back not found is not this screen's: no "does not exist" dialog.
        server.answer("GET", "group/g404", 404, "{\"error\":\"GroupNotFound\"}");
        // A new action for g404, a channel this screen is not showing.
        SyncChannelDetailAction other = new SyncChannelDetailAction("g404");
        // Same one-element array capture as in channelDetailReportsMissingChannel.
        final Object[] event = new Object[1];
        // Filters on this action instance only.
        Dispatcher.Companion.getActionSubject().filter(e -> e.getAction() == other).subscribe(e -> event[0] = e);
        // Started after the subscription so its event is caught.
        other.start();
        // Waits until the 404 has been turned into the action's event.
        waitFor(() -> event[0] != null);
        // One more idle runs anything the screen posted in reply to the event before the dialog is
        // checked.
        ShadowLooper.idleMainLooper();
        // Passes when there has been no dialog at all, or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * An admin of an open channel opens the requests tab while the pending-request count fails
     * with 500.
     */
    @Test
    public void requestsTabShowsNoApprovalRowsTheChannelDoesNotUse() throws Exception {
        // memberType Admin is the one difference from the other g1 detail answers.
        server.answer("GET", "group/g1", 200, "{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true,\"memberType\":\"Admin\",\"privacyType\":\"Open\"}");
        // A 500 with an empty body, so no counts come back.
        server.answer("GET", "group/g1/pending-request-count", 500, "");
        // The screen is built as in the widgets test, with ChannelDetailActivity's own intent for
        // g1.
        Activity screen = Robolectric.buildActivity(ChannelDetailActivity.class, ChannelDetailActivity.getIntent(activity, "g1")).setup().get();
        // Waits until the request tab is on screen after the detail answer has loaded.
        waitFor(() -> screen.findViewById(R.id.indRequest).isShown());

        // The click is made only once the tab is shown.
        screen.findViewById(R.id.indRequest).performClick();

        // Waits for the history row and for the count request to have been made. This way the
        // absence checked below is not just a load that has not begun yet.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Channel History") && server.last("GET", "group/g1/pending-request-count") != null);
        // Neither post nor comment approval is on, and no counts came.
        assertFalse(shows(screen.getWindow().getDecorView(), "Post Requests") || shows(screen.getWindow().getDecorView(), "Comment Requests"));
    }

    /**
     * Lists channel files, filters them by search text, then deletes one through the action and
     * checks the row goes away.
     */
    @Test
    public void channelFilesListAndDelete() throws Exception {
        // Two files, so the search below has one to keep and one to hide.
        server.answer("GET", "group/g1/files", 200, "[{\"id\":\"f1\",\"name\":\"plan.pdf\"},{\"id\":\"f2\",\"name\":\"logo.png\"}]");
        // The delete answer is set on the same path as the list, with method DELETE.
        server.answer("DELETE", "group/g1/files", 200, "");
        // The channel id travels in DataParams under ActivityHelper's dataParams key.
        DataParams params = new DataParams();
        params.setChannelId("g1");
        // The channel id travels under ActivityHelper's dataParams key inside the intent.
        Intent intent = new Intent(activity, ChannelFileActivity.class).putExtra(ActivityHelper.INSTANCE.dataParams(), params);

        // The file screen is built straight from this intent.
        Activity screen = Robolectric.buildActivity(ChannelFileActivity.class, intent).setup().get();
        // Both rows must be shown before the search is typed.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "plan.pdf") && shows(screen.getWindow().getDecorView(), "logo.png"));
        ((EditText) screen.findViewById(R.id.headerView).findViewById(R.id.edtSearch)).setText("plan");
        // Typing "plan" should hide logo.png and keep plan.pdf.
        waitFor(() -> !shows(screen.getWindow().getDecorView(), "logo.png"));

        // The delete goes straight through the action, not through the screen's controls.
        new DeleteChannelFileAction("g1", "f1").start();

        // The row leaving the list and the DELETE request being recorded are waited for together.
        waitFor(() -> !shows(screen.getWindow().getDecorView(), "plan.pdf") && server.last("DELETE", "group/g1/files") != null);
        // The request body names the deleted file f1.
        assertTrue(server.last("DELETE", "group/g1/files").body.contains("f1"));
    }

    /**
     * Opens the inbox tab on HomeActivity, then opens the side menu and switches to the archived
     * filter.
     */
    @Test
    public void inboxListAndItsArchivedFilter() throws Exception {
        // The shared start of both thread queries; only the archived flag differs between the two
        // answers.
        String threads = "api/threads?pageSize=20&reverse=false";
        // archived=false answers with thread 7, "Launch team".
        server.answer("GET", threads + "&archived=false&isFavorited=false&includeInactiveMembers=true", 200, "[{\"id\":7,\"name\":\"Launch team\",\"members\":[{\"id\":\"E1\"}]}]");
        // archived=true answers with thread 8, "Old project".
        server.answer("GET", threads + "&archived=true&isFavorited=false&includeInactiveMembers=true", 200,
                "[{\"id\":8,\"name\":\"Old project\",\"archived\":true,\"members\":[{\"id\":\"E1\"}]}]");
        // The full home screen is built, and its bottom bar is switched to the inbox.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomBarView) home.findViewById(R.id.bottomBarView)).setSelectedItemId(R.id.inboxView);
        // The unarchived list must load before the menu is used.
        waitFor(() -> shows(home.getWindow().getDecorView(), "Launch team"));
        // The Archived entry lives in menuView, looked up once and checked before and after the
        // menu opens.
        View archived = home.findViewById(R.id.menuView).findViewById(R.id.txtArchive);
        // getGlobalVisibleRect returns false when no part of the view is visible on screen.
        assertFalse(archived.getGlobalVisibleRect(new Rect()));   // the menu starts closed, out of view

        // The header's title slides in the Inbox / Unread / Archived / Favorites menu.
        home.findViewById(R.id.viewContent).findViewById(R.id.txtTitle).performClick();
        // Advances one second of looper time so the menu's slide-in can finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Now part of the Archived entry is on screen.
        assertTrue(archived.getGlobalVisibleRect(new Rect()));
        // Clicking Archived switches the list's filter.
        archived.performClick();

        // Both checks together show the list was replaced and not just added to.
        waitFor(() -> shows(home.getWindow().getDecorView(), "Old project") && !shows(home.getWindow().getDecorView(), "Launch team"));
    }

    /**
     * Sends a join request for channel g7 and follows channel g1 through the follow dialog, then
     * checks both in the channel store.
     */
    @Test
    public void requestToJoinAndFollowChannels() throws Exception {
        // g1 must be in the channel map first, so its following flag can be checked after the
        // follow.
        server.answer("GET", "group?page=100&includeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true}],\"itemsLeft\":false}");
        // The PUT answer already carries hasPendingRequestToJoin true for g7.
        server.answer("PUT", "group/g7/request/member", 200, "{\"id\":\"g7\",\"name\":\"Chess\",\"hasPendingRequestToJoin\":true}");
        // Answers the follow toggle for g1 with an empty body.
        server.answer("PUT", "group/g1/follow-or-unfollow", 200, "");
        // Fills the channel map so g1 is in it before the follow.
        new SyncMyChannelAction(true, true).start();
        // Waits until g1 is in the map.
        waitFor(() -> channels().getChannelMap().containsKey("g1"));
        // Only the id is set on each Group.
        Group chess = new Group();
        chess.id = "g7";
        Group sales = new Group();
        sales.id = "g1";

        // requestChannel is called without a dialog step, unlike the follow below.
        GroupHelper.requestChannel(activity, chess);
        // The follow helper returns its confirmation dialog. Showing it and clicking txtExecute
        // confirms the follow.
        ExecutingDialog follow = GroupHelper.showFollowDialog(activity, sales, false);
        // The dialog must be shown before its views can be clicked.
        follow.show();
        // Clicking txtExecute confirms the follow.
        follow.findViewById(drataren.workmates.R.id.txtExecute).performClick();

        // g7 lands in the discover map, not the channel map. g1 turns following.
        waitFor(() -> channels().getDiscoverChannelMap().containsKey("g7") && channels().getChannelMap().get("g1").isFollowing());
        // The pending flag comes from the PUT answer's body.
        assertTrue(channels().getDiscoverChannelMap().get("g7").getHasPendingRequestToJoin());
    }

    /**
     * Leaves g6 and favourites g1, then checks that the channel map and the favourites match the
     * server's answers.
     */
    @Test
    public void leaveAndFavouriteChannel() throws Exception {
        // Both channels are in the map first, so the leave can take g6 out of it.
        server.answer("GET", "group?page=100&includeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true},{\"id\":\"g6\",\"name\":\"Design\",\"isMember\":true}],\"itemsLeft\":false}");
        // The leave is a DELETE whose body is checked for E1 below.
        server.answer("DELETE", "group/g6/membership/action/leave", 200, "");
        // The favourite answer returns g1 with isFavorite true.
        server.answer("PUT", "favorite/group/g1", 200, "{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true,\"isFavorite\":true}");
        // Loads g1 and g6 into the channel map.
        new SyncMyChannelAction(true, true).start();
        // Waits until g6, the channel to leave, is in the map.
        waitFor(() -> channels().getChannelMap().containsKey("g6"));
        // Only the ids are set.
        Group design = new Group();
        design.id = "g6";
        Group sales = new Group();
        sales.id = "g1";

        // "E1" is the member id sent in the leave request's body.
        GroupHelper.leaveChannel(activity, design, "E1", null, null);
        // The favourite call is made right after the leave, without waiting for it.
        ChannelHelper.INSTANCE.updateFavorite(activity, sales, false);

        // g6 leaves the map once the leave has gone through.
        waitFor(() -> !channels().getChannelMap().containsKey("g6"));
        // The leave request's body names E1.
        assertTrue(server.last("DELETE", "group/g6/membership/action/leave").body.contains("E1"));
        // An empty pending-favourite map after the PUT shows the favourite change has settled
        // before the list is read.
        waitFor(() -> server.last("PUT", "favorite/group/g1") != null && channels().getPendingFavoriteMap().isEmpty());
        // g1 is in the favourites once the change has settled.
        assertTrue(channels().getFavorites().contains("g1"));
    }

    /**
     * A plain member of a three-member channel opens the leave confirmation from the channel
     * list's action sheet.
     */
    @Test
    public void leaveConfirmationFromTheChannelsActionSheet() throws Exception {
        // memberType Member and numberOfMembers 3 are the inputs to the confirmation text checked
        // below.
        server.answer("GET", "group?page=100&includeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g12\",\"name\":\"Quality\",\"isMember\":true,\"memberType\":\"Member\",\"numberOfMembers\":3}],\"itemsLeft\":false}");
        // Loads g12 into the channel map.
        new SyncMyChannelAction(true, true).start();
        // Waits until g12 is in the map.
        waitFor(() -> channels().getChannelMap().containsKey("g12"));
        // Builds the channel list with ChannelActivity's own intent and false.
        Activity screen = Robolectric.buildActivity(ChannelActivity.class, ChannelActivity.getIntent(activity, false)).setup().get();
        // Waits until the Quality row is shown.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Quality"));
        // find returns the TextView itself. The loop below climbs its parents until one holds the
        // row's imgAction button.
        View row = find(screen.getWindow().getDecorView(), "Quality");
        while (row.findViewById(R.id.imgAction) == null) row = (View) row.getParent();

        // Opens the action sheet.
        row.findViewById(R.id.imgAction).performClick();
        // The sheet is the latest dialog. After the click, the latest dialog is the confirmation
        // read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.leaveView).performClick();

        // A plain member of a channel with three members.
        assertEquals("Are you sure you want to leave Quality?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription)).getText().toString());
    }

    /**
     * Approves E7 and denies E8 from channel g1's pending list and checks the request each one
     * sends.
     */
    @Test
    public void approveAndDenyMembershipRequests() throws Exception {
        // Two pending members, so both the approve and the deny path are used.
        server.answer("GET", "group/g1/pending-membership", 200, "[{\"memberId\":\"E7\"},{\"memberId\":\"E8\"}]");
        // Approve is answered as PUT and deny as DELETE, on the same path.
        server.answer("PUT", "group/g1/membership/action/approve-or-deny", 200, "");
        server.answer("DELETE", "group/g1/membership/action/approve-or-deny", 200, "");
        // Holds the latest GroupInfoModel the subscription below receives.
        final GroupInfoModel[] info = new GroupInfoModel[1];
        // Subscribed before the sync, so the updated pending list is received.
        GroupHelper.obsGroupInfo("g1").subscribe(model -> info[0] = model);
        // Fetches the pending members of g1.
        new SyncPendingMemberAction("g1").start();
        // Waits until both pending members have arrived.
        waitFor(() -> info[0] != null && info[0].memberRequests.size() == 2);
        // Index 0 holds E7 and index 1 the other request, whatever order the server returned them
        // in.
        PendingMemberItem[] requests = new PendingMemberItem[2];
        for (PendingMemberItem item : info[0].memberRequests) requests["E7".equals(item.memberId) ? 0 : 1] = item;

        // true sends the PUT for E7 and false sends the DELETE for E8, as the asserts below show.
        GroupHelper.executePendingMemberAction(activity, true, "g1", requests[0]);
        GroupHelper.executePendingMemberAction(activity, false, "g1", requests[1]);

        // Both requests leave the pending list once the server has taken them.
        waitFor(() -> info[0].memberRequests.size() == 0);
        // The PUT body names E7.
        assertTrue(server.last("PUT", "group/g1/membership/action/approve-or-deny").body.contains("E7"));
        // The DELETE body names E8.
        assertTrue(server.last("DELETE", "group/g1/membership/action/approve-or-deny").body.contains("E8"));
    }

    /**
     * One search with SearchType.All should fill both the message results and the member results
     * in ThreadStore.
     */
    @Test
    public void inboxSearchByMessageAndMember() throws Exception {
        // The shared query ends with searchingType=, and the type's value is appended to it.
        String query = "api/threads?pageSize=20&reverse=false&archived=false&isFavorited=false&text=ann&searchingType=";
        // The message search answers with thread 11.
        server.answer("GET", query + SearchType.Message.getValue() + "&includeInactiveMembers=true", 200, "[{\"id\":11,\"name\":\"Plans\"}]");
        // The member search answers with thread 12.
        server.answer("GET", query + SearchType.Member.getValue() + "&includeInactiveMembers=true", 200, "[{\"id\":12,\"name\":\"Ann\"}]");
        // SearchType.All, so both searches run and each fills its own list.
        ThreadFilter filter = new ThreadFilter("ann", false, false, false, SearchType.All);
        // ThreadStore comes from the redux StoreFactory, not the database one used for channels.
        ThreadStore store = drataren.android.redux.stores.StoreFactory.get(ThreadStore.class);
        // Set by the subscriber only when the state matches this search.
        final boolean[] found = new boolean[1];
        // searchKey must equal filter.hashCode(), so results of another search cannot satisfy the
        // check. Each list must hold exactly one item.
        store.obsThread.subscribe(state -> found[0] = state.searchKey != null && state.searchKey == filter.hashCode()
                && state.messageItems.size() == 1 && state.memberItems.size() == 1);

        // Starts the search for filter.
        new SearchThreadAction(filter, true).start();

        // Passes once a matching state has been emitted.
        waitFor(() -> found[0]);
    }

    /**
     * Creating a channel, its settings and its history each fetch a url from the server and open
     * it in WebRequestActivity.
     */
    @Test
    public void channelCreateSettingsAndHistoryOpenInWebPages() throws Exception {
        // Each url answer's body is a JSON string.
        server.answer("GET", "group/create-url", 200, "\"https://web.example/channel/new\"");
        server.answer("GET", "group/g1/settings-url", 200, "\"https://web.example/channel/g1/settings\"");
        server.answer("GET", "group/g1/history-url", 200, "\"https://web.example/channel/g1/history\"");
        // Answers cookie/create with one session cookie and a path and domain.
        server.answer("POST", "cookie/create", 200, "{\"cookies\":{\"session\":\"s1\"},\"path\":\"/\",\"domain\":\"web.example\"}");

        // Each open is checked before the next one starts, so every check sees only its own
        // started intent.
        GroupHelper.openCreateChannel(activity);
        // Waits for the create page.
        opensWebPage("https://web.example/channel/new");
        // The settings page of g1 follows.
        GroupHelper.openChannelSettings(activity, "g1");
        // Waits for the settings page.
        opensWebPage("https://web.example/channel/g1/settings");
        // The history page of g1 follows.
        GroupHelper.openChannelHistory(activity, "g1");
        // Waits for the history page.
        opensWebPage("https://web.example/channel/g1/history");
    }

    /**
     * Each poll drains every intent the startup activity has started, so intents from earlier
     * calls cannot match later ones. It passes once one of them is for WebRequestActivity and its
     * extras' text holds the url.
     */
    private void opensWebPage(String url) throws Exception {
        // Set by the lambda once a matching intent has been seen.
        final boolean[] opened = new boolean[1];
        // Each poll drains the next started intents.
        waitFor(() -> {
            for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; )
                opened[0] |= WebRequestActivity.class.getName().equals(next.getComponent().getClassName()) && next.getExtras().toString().contains(url);
            // Stays true for later polls once a match has been seen.
            return opened[0];
        });
    }

    /**
     * The channel picker lists only channels the user may post in. It then narrows them by search
     * and returns the picked channel's id.
     */
    @Test
    public void pickAChannelToPostTo() throws Exception {
        // Sales allows only admins, while Tennis and Travel desk allow anyone.
        server.answer("GET", "group?page=100&includeMemberId=E1", 200, "{\"items\":["
                + "{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true,\"settings\":{\"postRestriction\":\"Admin\"}},"
                + "{\"id\":\"g6\",\"name\":\"Tennis\",\"isMember\":true,\"settings\":{\"postRestriction\":\"Anyone\"}},"
                + "{\"id\":\"g8\",\"name\":\"Travel desk\",\"isMember\":true,\"settings\":{\"postRestriction\":\"Anyone\"}}],\"itemsLeft\":false}");
        // Text post params, handed to the picker.
        FeedParams params = new FeedParams();
        // The content type is TextPost.
        params.setContentType(ContentType.TextPost);
        // The composer's "Posting to" syncs the user's posting rights first (PostingToFragment's SyncRestrictionAction), and
        // the picker lists nothing until some come. Here none (as the store's own file load gives): that first value can be
        // lost, as the load can end before AuthenticationStore's constructor has made its subjects (the app's own race).
        AuthenticationStore.instance.applyChange(state -> state.updateRestriction(Collections.emptyList()));
        // What the post composer's "Posting to" starts.
        SelectChannelActivity.Companion.startActivityForResult(activity, params, true, 906);
        // The picker is built from the intent that startActivityForResult left on the startup
        // activity.
        Activity screen = Robolectric.buildActivity(SelectChannelActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        // The picker's decor view is read once and used for every check below.
        View list = screen.getWindow().getDecorView();

        // Both open channels are listed.
        waitFor(() -> shows(list, "Tennis") && shows(list, "Travel desk"));
        // Only admins may post in Sales.
        assertFalse(shows(list, "Sales"));
        ((EditText) screen.findViewById(R.id.searchBoxView).findViewById(R.id.edtSearch)).setText("desk");
        // After typing "desk", Tennis is hidden and Travel desk stays.
        waitFor(() -> !shows(list, "Tennis"));
        // Climbs from the matched text to the first parent with a click listener, which is the
        // row.
        View row = find(list, "Travel desk");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // Picks Travel desk.
        row.performClick();

        // Picking a row finishes the picker.
        waitFor(screen::isFinishing);
        // The picker returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // The result carries g8 under ActivityHelper's channelId key.
        assertEquals("g8", Shadows.shadowOf(screen).getResultIntent().getStringExtra(ActivityHelper.INSTANCE.channelId()));
    }

    /**
     * The members screen of g1 lists employees, then asks the server again with the search text
     * and the channel id.
     */
    @Test
    public void channelMembersListAndSearch() throws Exception {
        // The employee list, with E2 Bob Ray and E3 Cy Ng.
        server.answer("GET", "employee", 200, "{\"items\":[{\"id\":\"E2\",\"fullName\":\"Bob Ray\",\"firstName\":\"Bob\",\"lastName\":\"Ray\",\"isActive\":true},"
                + "{\"id\":\"E3\",\"fullName\":\"Cy Ng\",\"firstName\":\"Cy\",\"lastName\":\"Ng\",\"isActive\":true}],\"itemsLeft\":false}");
        // The permissions list for E2 and E3.
        server.answer("GET", "employee/permissions", 200, "{\"items\":[{\"id\":\"E2\"},{\"id\":\"E3\"}],\"itemsLeft\":false}");
        // g1 has two members.
        server.answer("GET", "group/g1", 200, "{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true,\"numberOfMembers\":2}");
        // The first profile search answer has both members, with E2 as Admin.
        server.answer("POST", "employee/search/profile", 200, "{\"items\":[{\"id\":\"E2\",\"memberType\":\"Admin\"},{\"id\":\"E3\"}],\"itemsLeft\":false}");
        // The employees and the channel detail are synced before the screen opens.
        new SyncEmployeesAction(true).start();
        // The channel detail of g1 is synced at the same time.
        new SyncChannelDetailAction("g1").start();
        // Waits until both requests have been made.
        waitFor(() -> server.last("GET", "employee/permissions") != null && server.last("GET", "group/g1") != null);
        // What the channel's About tab opens on "Members".
        DataParams params = new DataParams(DataParamType.EMPLOYEE);
        // The channel id is put on the EMPLOYEE params.
        params.setChannelId("g1");
        // Starts the members screen through GeneralActivity.
        GeneralActivity.Companion.startActivity(activity, params);
        // The screen is built from the intent GeneralActivity's startActivity left on the startup
        // activity.
        Activity screen = Robolectric.buildActivity(GeneralActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        // The screen's decor view is used for every check below.
        View list = screen.getWindow().getDecorView();

        // Both members are shown.
        waitFor(() -> shows(list, "Bob Ray") && shows(list, "Cy Ng"));
        // A new answer for the same method and path. The filtered list expects only E3 from here
        // on.
        server.answer("POST", "employee/search/profile", 200, "{\"items\":[{\"id\":\"E3\"}],\"itemsLeft\":false}");
        ((EditText) screen.findViewById(R.id.headerView).findViewById(R.id.edtSearch)).setText("cy");

        // Only Cy Ng is still shown.
        waitFor(() -> !shows(list, "Bob Ray") && shows(list, "Cy Ng"));
        // The last profile search body is checked.
        String search = server.last("POST", "employee/search/profile").body;
        // The quoted values show "cy" and "g1" were sent as JSON strings. The message is the body
        // itself, shown if the check fails.
        assertTrue(search, search.contains("\"cy\"") && search.contains("\"g1\""));
    }

    /**
     * For an admin of g1, the members screen's add button starts GeneralActivity.
     */
    @Test
    public void membersScreenAddOpensTheEmployeePicker() throws Exception {
        // memberType Admin for g1.
        server.answer("GET", "group?page=100&includeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true,\"memberType\":\"Admin\"}],\"itemsLeft\":false}");
        // Loads g1 into the channel map.
        new SyncMyChannelAction(true, true).start();
        // Waits until g1 is in the map.
        waitFor(() -> channels().getChannelMap().containsKey("g1"));
        // Starts the members screen for g1.
        GroupMembersActivity.startActivity(activity, "g1");
        // Builds it from the intent left on the startup activity.
        Activity screen = Robolectric.buildActivity(GroupMembersActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();

        // The click is repeated on each poll until a GeneralActivity intent shows up among the
        // screen's started activities.
        waitFor(() -> {
            // Clicks the add button.
            screen.findViewById(R.id.imgAdd).performClick();
            // Takes the next intent the screen has started.
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            // Passes only when that intent is for GeneralActivity.
            return next != null && GeneralActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * Starting a chat with E2 fetches the latest thread for those members and opens
     * MessageActivity on it.
     */
    @Test
    public void startChatOpensTheMembersConversation() throws Exception {
        // The answer gives thread 21.
        server.answer("POST", "api/threads/getLatestThreadForMembers", 200, "{\"id\":21,\"name\":\"\"}");

        // One member, E2, with false as the last argument.
        InboxHelper.startChat(activity, Collections.singletonList("E2"), false);

        // Holds the intent seen by the poll, so it can be checked after waitFor.
        final Intent[] started = new Intent[1];
        // peekNextStartedActivity leaves the intent in place, unlike getNextStartedActivity.
        waitFor(() -> (started[0] = Shadows.shadowOf(activity).peekNextStartedActivity()) != null
                && MessageActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // The thread id 21 from the answer arrives under "$threadId".
        assertEquals(21, started[0].getIntExtra("$threadId", 0));
        // The request body names E2.
        assertTrue(server.last("POST", "api/threads/getLatestThreadForMembers").body.contains("E2"));
    }

    /**
     * The channel list loads my channels and the discover list, and leaves out channels marked
     * deleted.
     */
    @Test
    public void browseMyAndDiscoverChannels() throws Exception {
        // My channels hold g1, Sales.
        server.answer("GET", "group?page=100&includeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true}],\"itemsLeft\":false}");
        // The discover query excludes E1's channels. g3 is marked isDeleted.
        server.answer("GET", "group?page=100&excludeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g2\",\"name\":\"Hiking\"},{\"id\":\"g3\",\"name\":\"Gone\",\"isDeleted\":true}],\"itemsLeft\":false}");

        // Builds the channel list with ChannelActivity's own intent and false.
        Activity screen = Robolectric.buildActivity(ChannelActivity.class, ChannelActivity.getIntent(activity, false)).setup().get();

        // Sales is shown and g2 is in the discover map.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Sales") && channels().getDiscoverChannelMap().containsKey("g2"));
        // A deleted channel stays out of the discover list.
        assertFalse(channels().getDiscoverChannelMap().containsKey("g3"));
    }

    /**
     * On the channel list's filter bar, child 0 is the joining-requests label and child 1 the
     * channel-type label. Picking one keeps the other.
     */
    @Test
    public void channelFiltersStayShownTogether() throws Exception {
        // The discover tab, where joining requests can be picked, reads the signed-in user's role.
        AuthenticationStore.instance.applyChange(state -> state.updateCurrentUser(new People()));
        // Builds the channel list with ChannelActivity's own intent and true.
        Activity screen = Robolectric.buildActivity(ChannelActivity.class, ChannelActivity.getIntent(activity, true)).setup().get();
        // The filter labels, inside the header filter view.
        ViewGroup labels = screen.findViewById(R.id.headerFilterView).findViewById(R.id.filterView);

        // Picks the open type first.
        pickChannelType(labels, "Open Channels");
        // Then picks child 0, the joining-requests label.
        labels.getChildAt(0).performClick();
        // Joining requests and the channel type filter the list together, so both stay picked.
        assertEquals("Open Channels", ((TextView) labels.getChildAt(1)).getText().toString());
        // Picks a channel type again after child 0.
        pickChannelType(labels, "Closed Channels");
        // A background on child 0 means it is still picked after the type changed.
        assertNotNull(labels.getChildAt(0).getBackground());
    }

    /**
     * Clicks the type label and idles so its dialog shows. It then clicks the clickable parent of
     * the matching option, applies, and idles again so the choice reaches the labels.
     */
    private static void pickChannelType(ViewGroup labels, String type) {
        // Opens the type dialog.
        labels.getChildAt(1).performClick();
        // Lets the dialog show.
        ShadowLooper.idleMainLooper();
        // The dialog that just opened.
        Dialog types = ShadowDialog.getLatestDialog();
        // The option's text view.
        View item = find(types.getWindow().getDecorView(), type);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        // Clicks the option.
        item.performClick();
        // Applies the choice.
        types.findViewById(R.id.txtApply).performClick();
        // Lets the labels update.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opening thread 21 loads its messages and shows the first one.
     */
    @Test
    public void conversationShowsItsMessages() throws Exception {
        // Thread 21 with members E1 and E2.
        server.answer("GET", "api/threads/21", 200, "{\"id\":21,\"name\":\"Launch\",\"members\":[{\"id\":\"E1\"},{\"id\":\"E2\"}]}");
        // One message from E2.
        server.answer("GET", "api/threads/21/messages?pageSize=20&reverse=false", 200,
                "[{\"id\":\"m1\",\"content\":\"Hello team\",\"sentBy\":{\"id\":\"E2\"},\"sentAt\":\"2026-12-16T04:00:00.000Z\"}]");
        // No pinned messages.
        server.answer("GET", "api/threads/21/messages/getPinnedMessages", 200, "[]");

        // MessageActivity's own intent for thread 21.
        Activity screen = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.getIntent(activity, 21, null, false, false, true)).setup().get();

        // Passes once the message text is shown.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Hello team"));
    }

    /**
     * True when find locates a matching shown TextView anywhere under view.
     */
    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /**
     * Adds 1 for each TextView in the tree that matches on its own. With two shown rows reading
     * "There are no posts", the result is 2.
     */
    private static int count(View view, String text) {
        // Only a TextView itself can add 1 here.
        int count = view instanceof TextView && find(view, text) == view ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += count(((ViewGroup) view).getChildAt(i), text);
        // 0 when nothing under view matches.
        return count;
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first match. The
     * text must equal the trimmed text exactly, and isShown needs the view and every ancestor to
     * be visible.
     */
    private static View find(View view, String text) {
        // A match needs the exact trimmed text and a view that is shown.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim()) && view.isShown()) return view;
        // Only groups have children to search.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Searches this child's subtree.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // Stops at the first match.
                if (found != null) return found;
            }
        // null when nothing in the subtree matches.
        return null;
    }
}
