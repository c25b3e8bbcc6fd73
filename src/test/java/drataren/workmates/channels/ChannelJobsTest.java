package drataren.workmates.channels;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import drataren.android.framework.database.Dispatcher;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.JsonHelper;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.inbox.action.SearchThreadAction;
import drataren.workmates.inbox.model.SearchType;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.inbox.action.SyncThreadAction;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.action.DeleteChannelFileAction;
import drataren.workmates.kotlin.channel.action.SyncChannelDetailAction;
import drataren.workmates.kotlin.channel.action.SyncChannelFileAction;
import drataren.workmates.kotlin.channel.action.SyncChannelWidgetAction;
import drataren.workmates.kotlin.channel.action.SyncDiscoverChannelAction;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.model.ChannelWidgetInfo;
import drataren.workmates.kotlin.channel.store.ChannelState;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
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
    private static StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(0);
        }
        System.setProperty("workmates.server", server.url());
        activity = Robolectric.buildActivity(ActivityStartup.class).create().get();
        waitFor(() -> AuthStore.Companion.getInstance().getCurrentState() != null
                && SettingStore.Companion.getInstance().getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(ChannelStore.class).getCurrentState() != null);
        Employee me = new Employee();
        me.setId("E1");
        AuthStore.Companion.getInstance().setInfo("token-1", me);
        SettingStore.Companion.getInstance().updateSettingModel(JsonHelper.INSTANCE.deSerialize(SettingModel.class,
                "{\"tenant\":{\"applicationSettings\":{\"isWorkmatesEnabled\":true,\"isChatEnabled\":true}}}"));
    }

    private static ChannelState channels() {
        return StoreFactory.INSTANCE.getStore(ChannelStore.class).getCurrentState();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void browseMyAndDiscoverChannels() throws Exception {
        server.answer("GET", "group?page=100&includeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true}],\"itemsLeft\":false}");
        server.answer("GET", "group?page=100&excludeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g2\",\"name\":\"Hiking\"},{\"id\":\"g3\",\"name\":\"Gone\",\"isDeleted\":true}],\"itemsLeft\":false}");

        new SyncMyChannelAction(true, true).start();
        new SyncDiscoverChannelAction(true).start();

        waitFor(() -> channels().getChannelMap().containsKey("g1") && channels().getDiscoverChannelMap().containsKey("g2"));
        // A deleted channel stays out of the discover list.
        assertFalse(channels().getDiscoverChannelMap().containsKey("g3"));
    }

    @Test
    public void joinChannelMovesItToMyChannels() throws Exception {
        server.answer("PUT", "group/g5/member", 200, "");
        server.answer("GET", "group/g5", 200, "{\"id\":\"g5\",\"name\":\"Books\",\"isMember\":true}");
        Group group = new Group();
        group.id = "g5";
        group.name = "Books";

        GroupHelper.joinChannel(activity, group);

        waitFor(() -> channels().getChannelMap().containsKey("g5"));
        assertNotNull(server.last("PUT", "group/g5/member"));
    }

    @Test
    public void channelDetailReportsMissingChannel() throws Exception {
        server.answer("GET", "group/g404", 404, "{\"error\":\"GroupNotFound\"}");
        SyncChannelDetailAction action = new SyncChannelDetailAction("g404");
        final Object[] event = new Object[1];
        Dispatcher.Companion.getActionSubject().filter(e -> e.getAction() == action).subscribe(e -> event[0] = e);

        action.start();

        waitFor(() -> event[0] != null);
        // ChannelDetailActivity shows "does not exist" on this code.
        assertEquals(404, action.getCode());
    }

    @Test
    public void channelInfoWidgets() throws Exception {
        server.answer("GET", "feed/widget?groupId=g1&maxPictures=7&maxLinks=5", 200,
                "[{\"id\":\"w1\",\"type\":\"Links\",\"title\":\"Docs\",\"links\":[{\"url\":\"https://docs.example\",\"title\":\"Docs\"}]}]");

        new SyncChannelWidgetAction("g1").start();

        waitFor(() -> channels().getWidgetInfo("g1") != null && !channels().getWidgetInfo("g1").getWidgets().isEmpty());
        ChannelWidgetInfo info = channels().getWidgetInfo("g1");
        assertEquals("https://docs.example", info.getWidgets().get(0).getLinks().get(0).getUrl());
    }

    @Test
    public void channelFilesListAndDelete() throws Exception {
        server.answer("GET", "group/g1/files", 200, "[{\"id\":\"f1\",\"name\":\"plan.pdf\"},{\"id\":\"f2\",\"name\":\"logo.png\"}]");
        server.answer("DELETE", "group/g1/files", 200, "");

        new SyncChannelFileAction("g1", null).start();
        waitFor(() -> channels().getFiles().get("g1") != null && channels().getFiles().get("g1").get("").size() == 2);

        new DeleteChannelFileAction("g1", "f1").start();

        waitFor(() -> server.last("DELETE", "group/g1/files") != null);
        assertTrue(server.last("DELETE", "group/g1/files").body.contains("f1"));
        assertEquals(1, channels().getFiles().get("g1").get("").size());
    }

    @Test
    public void inboxListLoadsThreads() throws Exception {
        server.answer("GET", "api/threads?pageSize=20&reverse=false&archived=false&isFavorited=false&includeInactiveMembers=true", 200,
                "[{\"id\":7,\"name\":\"Launch team\"}]");
        ThreadStore store = drataren.android.redux.stores.StoreFactory.get(ThreadStore.class);
        final ThreadItem[] found = new ThreadItem[1];
        store.obsThread.subscribe(state -> {
            for (ThreadItem item : state.mainItems) if (item.getId() == 7) found[0] = item;
        });

        new SyncThreadAction(new ThreadFilter(), true, false).start();

        waitFor(() -> found[0] != null);
        assertEquals("Launch team", found[0].name);
    }

    @Test
    public void leaveAndFavouriteChannel() throws Exception {
        server.answer("GET", "group?page=100&includeMemberId=E1", 200,
                "{\"items\":[{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true},{\"id\":\"g6\",\"name\":\"Design\",\"isMember\":true}],\"itemsLeft\":false}");
        server.answer("DELETE", "group/g6/membership/action/leave", 200, "");
        server.answer("PUT", "favorite/group/g1", 200, "{\"id\":\"g1\",\"name\":\"Sales\",\"isMember\":true,\"isFavorite\":true}");
        new SyncMyChannelAction(true, true).start();
        waitFor(() -> channels().getChannelMap().containsKey("g6"));
        Group design = new Group();
        design.id = "g6";
        Group sales = new Group();
        sales.id = "g1";

        GroupHelper.leaveChannel(activity, design, "E1", null, null);
        ChannelHelper.INSTANCE.updateFavorite(activity, sales, false);

        waitFor(() -> !channels().getChannelMap().containsKey("g6"));
        assertTrue(server.last("DELETE", "group/g6/membership/action/leave").body.contains("E1"));
        waitFor(() -> server.last("PUT", "favorite/group/g1") != null && channels().getPendingFavoriteMap().isEmpty());
        assertTrue(channels().getFavorites().contains("g1"));
    }

    @Test
    public void approveAndDenyMembershipRequests() throws Exception {
        server.answer("PUT", "group/g1/membership/action/approve-or-deny", 200, "");
        server.answer("DELETE", "group/g1/membership/action/approve-or-deny", 200, "");
        PendingMemberItem ann = new PendingMemberItem();
        ann.memberId = "E7";
        PendingMemberItem bob = new PendingMemberItem();
        bob.memberId = "E8";

        GroupHelper.executePendingMemberAction(activity, true, "g1", ann);
        GroupHelper.executePendingMemberAction(activity, false, "g1", bob);

        waitFor(() -> server.last("PUT", "group/g1/membership/action/approve-or-deny") != null
                && server.last("DELETE", "group/g1/membership/action/approve-or-deny") != null);
        assertTrue(server.last("PUT", "group/g1/membership/action/approve-or-deny").body.contains("E7"));
        assertTrue(server.last("DELETE", "group/g1/membership/action/approve-or-deny").body.contains("E8"));
    }

    @Test
    public void inboxSearchByMessageAndMember() throws Exception {
        String query = "api/threads?pageSize=20&reverse=false&archived=false&isFavorited=false&text=ann&searchingType=";
        server.answer("GET", query + SearchType.Message.getValue() + "&includeInactiveMembers=true", 200, "[{\"id\":11,\"name\":\"Plans\"}]");
        server.answer("GET", query + SearchType.Member.getValue() + "&includeInactiveMembers=true", 200, "[{\"id\":12,\"name\":\"Ann\"}]");
        ThreadFilter filter = new ThreadFilter("ann", false, false, false, SearchType.All);
        ThreadStore store = drataren.android.redux.stores.StoreFactory.get(ThreadStore.class);
        final boolean[] found = new boolean[1];
        store.obsThread.subscribe(state -> found[0] = state.searchKey != null && state.searchKey == filter.hashCode()
                && state.messageItems.size() == 1 && state.memberItems.size() == 1);

        new SearchThreadAction(filter, true).start();

        waitFor(() -> found[0]);
    }

    @Test
    public void channelSettingsOpenInWebPage() throws Exception {
        server.answer("GET", "group/g1/settings-url", 200, "\"https://web.example/channel/g1/settings\"");
        server.answer("POST", "cookie/create", 200, "{\"cookies\":{\"session\":\"s1\"},\"path\":\"/\",\"domain\":\"web.example\"}");

        GroupHelper.openChannelSettings(activity, "g1");

        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = Shadows.shadowOf(activity).peekNextStartedActivity()) != null
                && WebRequestActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertTrue(started[0].getExtras().toString().contains("https://web.example/channel/g1/settings"));
    }
}
