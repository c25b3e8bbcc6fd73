package drataren.workmates.channels;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.JsonHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.DirectLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.inbox.action.ArchiveThreadAction;
import drataren.workmates.inbox.action.FavoriteMessageAction;
import drataren.workmates.inbox.action.InviteThreadAction;
import drataren.workmates.inbox.action.MuteThreadAction;
import drataren.workmates.inbox.action.PinMessageAction;
import drataren.workmates.inbox.action.RemoveMemberAction;
import drataren.workmates.inbox.action.RenameThreadAction;
import drataren.workmates.inbox.action.SoftDeleteMessageAction;
import drataren.workmates.inbox.action.UnarchiveThreadAction;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import server.InboxSocketServer;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The inbox jobs that go through its socket, signed in as E1, in conversations with E2: the app connects with the token it
 * gets from inbox/accessToken, as it does after sign-in, to the socket.io stand-in in front of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxSocketJobsTest {
    /**
     * This is the one message on every conversation's first page. openConversation waits for its
     * text to appear, and pinFavouriteAndDeleteAMessage deserializes it so its actions target the
     * same message the screen shows.
     */
    private static final String HELLO = "{\"id\":\"101\",\"content\":\"Hello team\",\"sentBy\":{\"id\":\"E2\"},\"sentAt\":\"2026-12-16T04:00:00.000Z\"}";
    /**
     * These are static so one server pair serves every test in the class; the null check in setUp
     * starts them just once.
     */
    private static StandInServer server;
    private static InboxSocketServer inbox;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new StandInServer().answer("GET", "inbox/accessToken", 200, "{\"accessToken\":\"inbox-1\"}");
            server.start(0);
            inbox = new InboxSocketServer(server, "inbox-1");
            inbox.start();
        }
        // This is set on every run, before the config update and before the startup activity is
        // built.
        System.setProperty("workmates.server", inbox.url());
        ConfigHelper.INSTANCE.updateConfigServer(true);
        activity = Robolectric.buildActivity(ActivityStartup.class).create().get();
        // Both stores must hold a state before the test signs in or opens any screen.
        waitFor(() -> AuthStore.Companion.getInstance().getCurrentState() != null
                && StoreFactory.INSTANCE.getStore(ChannelStore.class).getCurrentState() != null);
        // This is skipped while the socket stays connected from an earlier test. After the
        // sign-out test closes it, the next setUp signs in again.
        if (!inbox.connected()) {
            // Signs in through the app's own token sign-in, then runs what the start runs after it (the inbox connects).
            server.answer("GET", "employee/me", 200, "{\"isActive\":true,\"id\":\"E1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}");
            // Chat is enabled in this answer; the sign-in below waits for it through
            // SettingStore.isChatEnabled.
            server.answer("GET", "settings", 200, "{\"tenant\":{\"isChatEnabled\":true,\"applicationSettings\":{\"isWorkmatesEnabled\":true}}}");
            // Each step is awaited before the next one starts. By the time runDefaultAction runs,
            // authentication and settings are already in their stores.
            new DirectLoginAction("token-1").start();
            waitFor(AuthenticationStore::isAuthenticated);
            new GetSettingsAction().start();
            waitFor(SettingStore.instance::isChatEnabled);
            ActivityStartup.runDefaultAction(activity);
            waitFor(inbox::connected);
        }
    }

    /** Opens conversation id (E1 with E2), each test its own: the app keeps a conversation's messages while it runs. */
    private Activity openConversation(int id) throws Exception {
        // Each conversation needs three answers: the thread itself, its first page of 20 messages
        // (holding HELLO), and an empty pinned list.
        server.answer("GET", "api/threads/" + id, 200, "{\"id\":" + id + ",\"name\":\"Launch\",\"members\":[{\"id\":\"E1\"},{\"id\":\"E2\"}]}");
        server.answer("GET", "api/threads/" + id + "/messages?pageSize=20&reverse=false", 200, "[" + HELLO + "]");
        server.answer("GET", "api/threads/" + id + "/messages/getPinnedMessages", 200, "[]");
        Activity screen = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.getIntent(activity, id, null, false, false, true)).setup().get();
        // Once HELLO's text is visible, the first page has loaded and been rendered.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Hello team"));
        return screen;
    }

    @Test
    public void sendAndReceiveMessages() throws Exception {
        // The socket's answer to NEW_MSG is set before anything is sent. It echoes the typed text
        // back as a message from E1.
        inbox.answer("NEW_MSG", new JSONObject("{\"id\":\"102\",\"content\":\"See you at ten\",\"sentBy\":{\"id\":\"E1\"},\"sentAt\":\"2026-12-16T05:00:00.000Z\"}"));
        Activity screen = openConversation(21);

        ((EditText) screen.findViewById(R.id.edtMessage)).setText("See you at ten");
        screen.findViewById(R.id.txtSend).performClick();
        // An incoming message from E2 is pushed as a server event while the app's own send is
        // still under way. The wait below needs both texts on screen.
        inbox.emit("MSG_CREATED", "{\"thread\":{\"id\":21,\"name\":\"Launch\",\"members\":[{\"id\":\"E1\"},{\"id\":\"E2\"}]},\"totalUnread\":1,\"message\":"
                + "{\"id\":\"103\",\"content\":\"On my way\",\"sentBy\":{\"id\":\"E2\"},\"sentAt\":\"2026-12-16T05:01:00.000Z\"}}");

        waitFor(() -> inbox.last("NEW_MSG") != null && shows(screen.getWindow().getDecorView(), "See you at ten")
                && shows(screen.getWindow().getDecorView(), "On my way"));
        // The sent event carries the open thread's id and the typed text.
        assertEquals(21, inbox.last("NEW_MSG").data.getInt("threadId"));
        assertEquals("See you at ten", inbox.last("NEW_MSG").data.getString("content"));
    }

    @Test
    public void pinFavouriteAndDeleteAMessage() throws Exception {
        Activity screen = openConversation(22);
        MessageItem hello = JsonHelper.INSTANCE.deSerialize(MessageItem.class, HELLO);

        new PinMessageAction(22, hello, true).start();
        new FavoriteMessageAction(22, hello, true).start();
        // Pin and favourite must both reach the socket before the delete is started.
        waitFor(() -> inbox.last("TOGGLE_PIN_MSG") != null && inbox.last("FAVORITE_MSG") != null);
        new SoftDeleteMessageAction(22, hello, false).start();

        waitFor(() -> inbox.last("DELETE_MSG") != null && !shows(screen.getWindow().getDecorView(), "Hello team"));
        assertTrue(inbox.last("TOGGLE_PIN_MSG").data.getBoolean("isPinned"));
        assertEquals("101", inbox.last("FAVORITE_MSG").data.getString("messageId"));
        assertEquals(101, inbox.last("DELETE_MSG").data.getInt("messageId"));
        // The false passed to SoftDeleteMessageAction goes out as forMeOnly.
        assertFalse(inbox.last("DELETE_MSG").data.getBoolean("forMeOnly"));
    }

    @Test
    public void aPhotoDeletedByItsSenderShowsNoPhotoBox() throws Exception {
        Activity screen = openConversation(25);
        // Both events below share this thread object, with an unread total of 0.
        String thread = "\"thread\":{\"id\":25,\"name\":\"Launch\",\"members\":[{\"id\":\"E1\"},{\"id\":\"E2\"}]},\"totalUnread\":0";
        // One media item gives the message's row a photo box before it is deleted.
        String photo = "{\"id\":\"106\",\"content\":\"Team photo\",\"sentBy\":{\"id\":\"E2\"},\"sentAt\":\"2026-12-16T05:03:00.000Z\","
                + "\"messageInfo\":{\"media\":[{\"resourceId\":\"r1\",\"width\":400,\"height\":300}]}}";
        inbox.emit("MSG_CREATED", "{" + thread + ",\"message\":" + photo + "}");
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Team photo"));

        // The same photo message comes back as MSG_DELETED with deleteType 2. The screen should
        // then show the deleted-message text in place of the content.
        inbox.emit("MSG_DELETED", "{" + thread + ",\"deleteType\":2,\"message\":" + photo + "}");

        waitFor(() -> shows(screen.getWindow().getDecorView(), "This message was deleted"));
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        // This finds the list row holding the placeholder text; if several rows match, the last
        // one wins.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), "This message was deleted")) row = list.getChildAt(i);
        // isShown is false when the box or any of its ancestors is not visible.
        assertFalse(row.findViewById(R.id.gifImageContainer).isShown());
    }

    @Test
    public void muteArchiveAndUnarchiveAConversation() throws Exception {
        // The archive acknowledgement carries 4 and the unarchive acknowledgement carries 5. These
        // become the unread counts the subscription sees.
        inbox.answer("ARCHIVE_THREAD", 4).answer("UNARCHIVE_THREAD", 5);
        ThreadStore store = drataren.android.redux.stores.StoreFactory.get(ThreadStore.class);
        // The value starts at -1 until the first emission; it is held in an array so the lambda
        // can write it.
        final int[] unread = {-1};
        store.obsUnread.subscribe(count -> unread[0] = count);

        // Mute is not awaited here; its event is checked by the wait after the unarchive.
        new MuteThreadAction(21, true).start();
        new ArchiveThreadAction(21).start();
        // Count 4 is awaited before the unarchive, so a later 5 can only come from the unarchive
        // acknowledgement.
        waitFor(() -> inbox.last("ARCHIVE_THREAD") != null && unread[0] == 4);
        new UnarchiveThreadAction(21).start();

        // The acknowledgements carry the unread total the inbox tab shows.
        waitFor(() -> inbox.last("MUTE_THREAD") != null && unread[0] == 5);
        assertEquals(21, inbox.last("MUTE_THREAD").data.getInt("id"));
        assertEquals(21, inbox.last("UNARCHIVE_THREAD").data.getInt("id"));
    }

    @Test
    public void renameGroupChatAndAddOrRemoveMembers() throws Exception {
        openConversation(23);
        final ThreadItem[] thread = new ThreadItem[1];
        // The most times the invited member stood in the thread: the screen's second load may land after the invite and
        // put the server's copy, without the member, in its place.
        final long[] invited = new long[1];
        drataren.android.redux.stores.StoreFactory.get(ThreadStore.class).obsThread.subscribe(state -> {
            // Only thread 23 is looked at. Each emission re-reads it, so thread[0] holds the
            // latest copy.
            for (ThreadItem item : state.mainItems) if (item.id == 23) {
                thread[0] = item;
                invited[0] = Math.max(invited[0], item.members.stream().filter(member -> "E3".equals(member.id)).count());
            }
        });
        // The store must hold thread 23 before the changes below are made to it.
        waitFor(() -> thread[0] != null);

        // The three actions start back to back. The single wait that follows collects all three
        // socket events.
        new RenameThreadAction(23, "Launch crew", "E1").start();
        new InviteThreadAction(23, "E1", Collections.singletonList("E3")).start();
        new RemoveMemberAction(23, "E2").start();

        waitFor(() -> inbox.last("RENAME_THREAD") != null && inbox.last("ADD_MEMBERS_THREAD") != null
                && inbox.last("REMOVE_MEMBERS_THREAD") != null);
        assertEquals("Launch crew", inbox.last("RENAME_THREAD").data.getString("name"));
        assertEquals("E3", inbox.last("ADD_MEMBERS_THREAD").data.getJSONArray("members").getString(0));
        assertEquals("E2", inbox.last("REMOVE_MEMBERS_THREAD").data.getJSONArray("members").getString(0));
        // The thread is held in both the inbox list and the filter list: the new member is added once.
        waitFor(() -> invited[0] > 0);
        // Exactly 1 means no copy of the thread ever listed E3 twice.
        assertEquals(1, invited[0]);
    }

    @Test
    public void unreadCountReachesTheInboxTabAndSignOutClosesTheInbox() throws Exception {
        // The app opened again while signed in (a push, an app link): its start goes home and connects the inbox anew.
        Robolectric.buildActivity(ActivityStartup.class).setup();
        // This is held in an array so the polling lambda can set it.
        final Intent[] toHome = new Intent[1];
        waitFor(() -> {
            // Intents recorded as started from the setUp activity are drained until one targets
            // HomeActivity; the others are skipped.
            for (Intent next; toHome[0] == null && (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; )
                if (HomeActivity.class.getName().equals(next.getComponent().getClassName())) toHome[0] = next;
            return toHome[0] != null;
        });
        // Home is built from the startup's own intent, so it gets the same extras.
        Activity home = Robolectric.buildActivity(HomeActivity.class, toHome[0]).setup().get();

        // The totalUnread of 3 is the number the home screen's inbox tab is expected to show.
        inbox.emit("MSG_CREATED", "{\"thread\":{\"id\":24,\"name\":\"Launch\",\"members\":[{\"id\":\"E1\"},{\"id\":\"E2\"}]},\"totalUnread\":3,\"message\":"
                + "{\"id\":\"104\",\"content\":\"Ready?\",\"sentBy\":{\"id\":\"E2\"},\"sentAt\":\"2026-12-16T05:02:00.000Z\"}}");

        waitFor(() -> shows(home.findViewById(R.id.inboxView), "3"));
        // Signing out should close the socket. The next setUp then sees it disconnected and signs
        // in again.
        AuthenticationStore.processLogOut();
        waitFor(() -> !inbox.connected());
    }

    /**
     * This polls up to 400 times, sleeping 50 ms each round (about 20 s in all) and then running
     * the main looper's pending tasks. The sleep lets background work move on, and the idle
     * delivers what it posted to the main thread. If the condition is still false, the final
     * assertTrue fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * This is a depth-first search for a TextView whose trimmed text equals text. A match only
     * counts if it is shown; a hidden match returns false for that view, and the search goes on
     * through its siblings. For example, "Hello team" in a gone row and in a visible row still
     * gives true.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
