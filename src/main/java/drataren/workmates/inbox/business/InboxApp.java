/*
 * Keeps one Socket.IO connection to the inbox service and offers a few plain HTTP helpers for the
 * same backend. connect stores the token, closes any earlier socket and builds a websocket-only
 * socket over an OkHttp client. It registers handlers that turn server-pushed message and thread
 * events into InboxItem models and start the matching update actions, then connects. The emit
 * methods send JSON payloads and map the server's acknowledgment to a value or success flag for a
 * callback; they use the static socket, so connect must have run first. The HTTP helpers send a
 * Bearer header built from the same stored token, and the URL builders compose endpoints under the
 * configured inbox URL plus "api/".
 */
package drataren.workmates.inbox.business;

import android.util.Pair;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.framework.helper.LogHelper;
import drataren.android.network.HttpResult;
import drataren.android.network.receiver.StringReceiver;
import drataren.android.network.request.DeleteRequest;
import drataren.android.network.request.GetRequest;
import drataren.android.network.request.PostRequest;
import drataren.android.network.request.PutRequest;
import drataren.workmates.inbox.action.DeleteMessageAction;
import drataren.workmates.inbox.action.RefreshPinMessageAction;
import drataren.workmates.inbox.action.RestartMessageAction;
import drataren.workmates.inbox.action.UnpinnedMessageAction;
import drataren.workmates.inbox.action.UpdateFavoriteMessageAction;
import drataren.workmates.inbox.action.UpdateMessageAction;
import drataren.workmates.inbox.action.UpdatePinMessageAction;
import drataren.workmates.inbox.action.UpdateThreadAction;
import drataren.workmates.inbox.action.UpdateUnReadAction;
import drataren.workmates.inbox.model.DeleteType;
import drataren.workmates.inbox.model.InboxItem;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadModel;
import drataren.workmates.inbox.model.ThreadUnread;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

public class InboxApp {
    /**
     * The one live connection shared by connect, disconnect and every emit method. Each connect
     * replaces it; disconnect closes it but leaves the field holding the closed instance.
     */
    private static Socket socket;
    /**
     * Set by connect and read at call time by getHeader, so the HTTP helpers always use the token
     * of the most recent connect.
     */
    public static String token;

    /**
     * off() runs before disconnect() so the old socket's handlers are removed before it closes.
     * Being synchronized with connect keeps a close and a rebuild from interleaving on the static
     * field.
     */
    public static synchronized void disconnect() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
        }
    }

    /**
     * Runs on both connect events. If the first argument parses as ThreadUnread, its totalUnread
     * is pushed out. Any failure is only logged, so a malformed payload never escapes into the
     * socket's event handling.
     */
    private static void _connected(Object... args) {
        try {
            // First argument as a string only when it exists and is non-null; otherwise
            // deserializing is skipped and the model stays null. The push handlers below repeat
            // this same pattern.
            String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
            ThreadUnread model = arg != null ? JsonHelper.deSerialize(ThreadUnread.class, arg, null) : null;

            if (model != null) {
                new UpdateUnReadAction(model.totalUnread).start();
            }

            // Started on every connect event, whether or not an unread count came with it.
            new RestartMessageAction().start();
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Synchronized, so concurrent calls build sockets one after another, and the last call's
     * socket and token are the ones kept.
     */
    public static synchronized void connect(String inboxToken) {
        InboxApp.token = inboxToken;
        // A start after sign-in in a running process (push, app link) connects again: the socket it replaces is closed.
        disconnect();

        try {
            // forceNew asks Socket.IO for a fresh manager rather than reusing one for the same
            // URL. Only the websocket transport is allowed, with no polling fallback. Reconnect
            // waits start at 2000 ms and grow to at most 5000 ms, and the token travels in the
            // handshake auth map.
            IO.Options options = IO.Options.builder()
                    .setReconnection(true)
                    .setForceNew(true)
                    .setTransports(new String[]{"websocket"})
                    .setReconnectionDelay(2000)
                    .setReconnectionDelayMax(5000)
                    .setAuth(Collections.singletonMap("token", inboxToken))
                    .build();

            String inboxUrl = ConfigHelper.INSTANCE.getInboxUrl();
            OkHttpClient client = _getOkHttpClient();

            // The same OkHttp client serves both the HTTP calls and the websocket transport.
            options.callFactory = client;
            options.webSocketFactory = client;

            // A malformed inbox URL throws URISyntaxException, which is logged below. The field
            // then keeps the previous socket, which was already disconnected above.
            socket = IO.socket(inboxUrl, options);

            // New message: the thread row is updated first, even when thread is null. The message
            // update needs the thread id, so it is guarded, and the unread total is pushed last.
            socket.on("MSG_CREATED", args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    InboxItem model = arg != null ? JsonHelper.deSerialize(InboxItem.class, arg, null) : null;

                    if (model != null) {
                        new UpdateThreadAction(model.thread).start();

                        if (model.thread != null) {
                            new UpdateMessageAction(model.thread.id, model.message, true).start();
                        }

                        new UpdateUnReadAction(model.totalUnread).start();
                    }
                } catch (Throwable e) {
                    LogHelper.INSTANCE.error(e);
                }
            });

            // Deletion: the thread and unread updates always run. The message itself is removed
            // only when the thread is present and deleteType maps to something other than
            // DeleteType.None.
            socket.on("MSG_DELETED", args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    InboxItem model = arg != null ? JsonHelper.deSerialize(InboxItem.class, arg, null) : null;

                    if (model != null) {
                        new UpdateThreadAction(model.thread).start();
                        new UpdateUnReadAction(model.totalUnread).start();

                        DeleteType type = DeleteType.getType(model.deleteType);

                        if (model.thread != null && type != DeleteType.None) {
                            new DeleteMessageAction(model.thread.id, model.message, type).start();
                        }
                    }
                } catch (Throwable e) {
                    LogHelper.INSTANCE.error(e);
                }
            });


            // Needs thread and message both present. The thread update also receives the message
            // id, and the favorite state is taken from the message's own isFavorited flag.
            socket.on("MSG_FAVORITED", args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    InboxItem model = arg != null ? JsonHelper.deSerialize(InboxItem.class, arg, null) : null;

                    if (model != null && model.thread != null && model.message != null) {
                        MessageItem message = model.message;

                        new UpdateThreadAction(model.thread, message.id).start();
                        new UpdateFavoriteMessageAction(model.thread.id, message, message.isFavorited).start();
                    }
                } catch (Throwable e) {
                    LogHelper.INSTANCE.error(e);
                }
            });

            // Pin pushes always refresh the thread's pin list. Then either the newly pinned
            // message is applied or the unpinned ids are removed; if both are present,
            // pinnedMessage wins and the unpinned ids are ignored.
            socket.on("MSG_PIN_TOGGLED", args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    InboxItem model = arg != null ? JsonHelper.deSerialize(InboxItem.class, arg, null) : null;

                    if (model != null && model.thread != null) {
                        int threadId = model.thread.id;

                        new UpdateThreadAction(model.thread).start();
                        new RefreshPinMessageAction(threadId).start();

                        if (model.pinnedMessage != null) {
                            new UpdatePinMessageAction(threadId, model.pinnedMessage).start();
                        } else if (model.unpinnedMessageIds != null) {
                            new UnpinnedMessageAction(threadId, model.unpinnedMessageIds).start();
                        }
                    }
                } catch (Throwable e) {
                    LogHelper.INSTANCE.error(e);
                }
            });

            // A thread pin change only updates the thread row.
            socket.on("MSG_THREAD_PINNED", args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    InboxItem model = arg != null ? JsonHelper.deSerialize(InboxItem.class, arg, null) : null;

                    if (model != null && model.thread != null) {
                        new UpdateThreadAction(model.thread).start();
                    }
                } catch (Throwable e) {
                    LogHelper.INSTANCE.error(e);
                }
            });

            // The server's custom "connection" event and the library's connect event both route to
            // _connected, so if both arrive it runs once for each.
            socket.on("connection", InboxApp::_connected);
            socket.on(Socket.EVENT_CONNECT, InboxApp::_connected);

            // Connect errors are only logged; retrying is left to the reconnection settings in the
            // options.
            socket.on(Socket.EVENT_CONNECT_ERROR, args -> LogHelper.INSTANCE.info("EVENT_CONNECT_ERROR"));

            // The socket is created with forceNew and has just been built, so this normally starts
            // the connection.
            if (!socket.connected()) {
                socket.connect();
            }
        } catch (URISyntaxException e) {
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Plain default builder. It returns null only if building throws, after logging the error.
     */
    private static OkHttpClient _getOkHttpClient() {
        try {
            // Uses the platform's default certificate and hostname verification
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            return builder.build();
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }

        return null;
    }

    /**
     * The ack's first argument is parsed as the new thread id. A missing argument gives 0 and an
     * unparsable one also falls back to 0; for example "42" gives 42. An exception while building,
     * emitting or handling the ack gives the callback null instead.
     */
    public static void createThread(ThreadModel model, Action1<Integer> callback) {
        try {
            JSONArray members = new JSONArray();
            JSONObject jsonModel = new JSONObject();

            // model.members must be non-null; otherwise the loop throws and the catch below hands
            // null to the callback.
            for (String id : model.members) {
                members.put(id);
            }

            jsonModel.put("members", members);
            jsonModel.put("name", model.name);
            jsonModel.put("content", model.content);

            if (model.contentData != null) {
                jsonModel.put("contentData", model.contentData);
            }

            // The ack lambda runs only when the server acknowledges. Without an ack the callback
            // is never called.
            socket.emit("NEW_THREAD", new Object[]{jsonModel}, args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    int id = arg == null ? 0 : StringHelper.parseInteger(arg, 0);

                    callback.call(id);
                } catch (Throwable e) {
                    callback.call(null);
                }
            });
        } catch (Throwable e) {
            callback.call(null);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * data is attached only when non-empty. The ack is deserialized into the created MessageItem,
     * and null is passed on when there is no ack argument or any step fails.
     */
    public static void createMessage(int threadId, MessageItem model, Action1<MessageItem> callback) {
        try {
            JSONObject jsonModel = new JSONObject();
            jsonModel.put("threadId", threadId);
            jsonModel.put("content", model.content);

            if (!StringHelper.isEmpty(model.data)) {
                jsonModel.put("data", model.data);
            }

            socket.emit("NEW_MSG", new Object[]{jsonModel}, args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    MessageItem item = arg == null ? null : JsonHelper.deSerialize(MessageItem.class, arg, null);

                    callback.call(item);
                } catch (Throwable e) {
                    callback.call(null);
                    LogHelper.INSTANCE.error(e);
                }
            });
        } catch (Throwable e) {
            callback.call(null);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * The message id is sent as an integer, and a non-numeric id becomes 0. pinMessage and
     * favoriteMessage send it as the original string. The callback receives the raw ack text, or
     * null.
     */
    public static void deleteMessage(int threadId, String messageId, boolean isMyself, Action1<String> callback) {
        try {
            JSONObject jsonModel = new JSONObject();
            jsonModel.put("threadId", threadId);
            jsonModel.put("forMeOnly", isMyself);
            jsonModel.put("messageId", StringHelper.parseInteger(messageId, 0));

            socket.emit("DELETE_MSG", new Object[]{jsonModel}, args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;

                    callback.call(arg);
                } catch (Throwable e) {
                    callback.call(null);
                    LogHelper.INSTANCE.error(e);
                }
            });
        } catch (Throwable e) {
            callback.call(null);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Success means the ack carried at least one argument, whatever its value, even null.
     */
    public static void muteThread(int id, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("id", id);

            socket.emit("MUTE_THREAD", new Object[]{model}, args -> {
                boolean success = args != null && args.length > 0;
                callback.call(success);
            });
        } catch (Throwable e) {
            callback.call(false);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * The ack's first argument is also read as the new unread count before the callback runs. If
     * building or emitting throws, this callback receives null rather than false, so callers must
     * allow a null Boolean.
     */
    public static void readThread(int id, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("id", id);

            socket.emit("READ_THREAD", new Object[]{model}, args -> {
                _updateUnReadCount(args);

                boolean success = args != null && args.length > 0;
                callback.call(success);
            });
        } catch (Throwable e) {
            callback.call(null);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Same contract as muteThread: success is any ack argument.
     */
    public static void unmuteThread(int id, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("id", id);

            socket.emit("UNMUTE_THREAD", new Object[]{model}, args -> {
                boolean success = args != null && args.length > 0;
                callback.call(success);
            });
        } catch (Throwable e) {
            callback.call(false);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * The ack also updates the unread count, since deleting a thread can change it. Success is any
     * ack argument.
     */
    public static void deleteThread(int id, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("id", id);

            socket.emit("DELETE_THREAD", new Object[]{model}, args -> {
                _updateUnReadCount(args);

                boolean success = args != null && args.length > 0;
                callback.call(success);
            });
        } catch (Throwable e) {
            callback.call(false);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Like deleteThread: the ack updates the unread count, then success is reported.
     */
    public static void archiveThread(int id, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("id", id);

            socket.emit("ARCHIVE_THREAD", new Object[]{model}, args -> {
                _updateUnReadCount(args);

                boolean success = args != null && args.length > 0;
                callback.call(success);
            });
        } catch (Throwable e) {
            callback.call(false);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Like archiveThread, with the same unread-count refresh from the ack.
     */
    public static void unarchiveThread(int id, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("id", id);

            socket.emit("UNARCHIVE_THREAD", new Object[]{model}, args -> {
                _updateUnReadCount(args);

                boolean success = args != null && args.length > 0;
                callback.call(success);
            });
        } catch (Throwable e) {
            callback.call(false);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * The callback receives the ack's first argument as text, or null. If reading the ack throws,
     * the error is only logged and the callback is not called.
     */
    public static void renameThread(int id, String name, Action1<String> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("id", id);
            model.put("name", name);

            socket.emit("RENAME_THREAD", new Object[]{model}, args -> {
                try {
                    String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;

                    callback.call(arg);
                } catch (Throwable e) {
                    LogHelper.INSTANCE.error(e);
                }
            });
        } catch (Throwable e) {
            callback.call(null);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * The pin state is sent explicitly, so this both pins and unpins. Success is any ack argument.
     */
    public static void pinThread(int id, boolean isPinned, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("isPinned", isPinned);
            model.put("id", id);

            socket.emit("TOGGLE_PIN_THREAD", new Object[]{model}, args -> {
                boolean success = args != null && args.length > 0;
                callback.call(success);
            });
        } catch (Throwable e) {
            callback.call(false);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * members must be non-null. The ack text, or null, is passed through unchanged.
     */
    public static void addThreadMember(int threadId, List<String> members, Action1<String> callback) {
        try {
            JSONArray employees = new JSONArray();
            JSONObject jsonModel = new JSONObject();

            for (String id : members) {
                employees.put(id);
            }

            jsonModel.put("id", threadId);
            jsonModel.put("members", employees);

            socket.emit("ADD_MEMBERS_THREAD", new Object[]{jsonModel}, args -> {
                String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;

                callback.call(arg);
            });
        } catch (Throwable e) {
            callback.call(null);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Same payload shape as addThreadMember under the LEAVE_THREAD event; the ack text is passed
     * through.
     */
    public static void leaveThreadMember(int threadId, List<String> members, Action1<String> callback) {
        try {
            JSONArray employees = new JSONArray();
            JSONObject jsonModel = new JSONObject();

            for (String id : members) {
                employees.put(id);
            }

            jsonModel.put("id", threadId);
            jsonModel.put("members", employees);

            socket.emit("LEAVE_THREAD", new Object[]{jsonModel}, args -> {
                String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                callback.call(arg);
            });
        } catch (Throwable e) {
            callback.call(null);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Same payload shape again for removal; the ack text is passed through.
     */
    public static void removeThreadMember(int threadId, List<String> members, Action1<String> callback) {
        try {
            JSONArray employees = new JSONArray();
            JSONObject jsonModel = new JSONObject();

            for (String id : members) {
                employees.put(id);
            }

            jsonModel.put("id", threadId);
            jsonModel.put("members", employees);

            socket.emit("REMOVE_MEMBERS_THREAD", new Object[]{jsonModel}, args -> {
                String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                callback.call(arg);
            });
        } catch (Throwable e) {
            callback.call(null);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Stricter than the other toggles: success needs a non-null first ack argument, not just any
     * argument.
     */
    public static void pinMessage(int threadId, String messageId, boolean isPin, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("threadId", threadId);
            model.put("isPinned", isPin);
            model.put("messageId", messageId);

            socket.emit("TOGGLE_PIN_MSG", new Object[]{model}, args -> {
                try {
                    Object arg = args != null && args.length > 0 ? args[0] : null;
                    boolean success = arg != null;

                    callback.call(success);
                } catch (Throwable e) {
                    callback.call(false);
                    LogHelper.INSTANCE.error(e);
                }
            });
        } catch (Throwable e) {
            callback.call(false);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Success is any ack argument, as with muteThread.
     */
    public static void favoriteMessage(int threadId, String messageId, boolean isFavorite, Action1<Boolean> callback) {
        try {
            JSONObject model = new JSONObject();
            model.put("isFavorited", isFavorite);
            model.put("threadId", threadId);
            model.put("messageId", messageId);

            socket.emit("FAVORITE_MSG", new Object[]{model}, args -> {
                boolean success = args != null && args.length > 0;
                callback.call(success);
            });
        } catch (Throwable e) {
            callback.call(false);
            LogHelper.INSTANCE.error(e);
        }
    }

    /**
     * Reads the ack's first argument as a count, with -1 when it does not parse. Only values of 0
     * or more are pushed out: "3" gives 3, and "0" is still dispatched so the badge can clear,
     * while "abc" gives -1 and is skipped.
     */
    private static void _updateUnReadCount(Object... args) {
        try {
            String arg = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
            int count = StringHelper.parseInteger(arg, -1);

            if (count > -1) {
                new UpdateUnReadAction(count).start();
            }
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }
    }


    /**
     * "api/" is appended directly, so the configured inbox URL must end with a slash: "<base>/"
     * becomes "<base>/api/".
     */
    private static String getApi() {
        return ConfigHelper.INSTANCE.getInboxUrl() + "api/";
    }

    /**
     * A fresh map is built on every call, so a token changed by a later connect is picked up right
     * away.
     */
    private static Map<String, String> getHeader() {
        Map<String, String> data = new HashMap<>();

        data.put("Content-Type", "application/json");
        data.put("Authorization", String.format("Bearer %s", token));

        return data;
    }

    /**
     * Waits on request.start for the result. It returns true only for a non-null successful
     * result; any exception is logged and gives false.
     */
    public static boolean delete(String url) {
        try {
            DeleteRequest request = new DeleteRequest(url);

            request.header(getHeader());

            HttpResult result = request.start(new StringReceiver());

            return result != null && result.isSuccess();
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }

        return false;
    }

    /**
     * Sends no body, only the headers. The success rule is the same as delete.
     */
    public static boolean put(String url) {
        try {
            PutRequest request = new PutRequest(url);

            request.header(getHeader());

            HttpResult result = request.start(new StringReceiver());

            return result != null && result.isSuccess();
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }

        return false;
    }

    /**
     * The response string is deserialized to the given type, with defValue also passed as the
     * deserializer's fallback. A failed request or any exception returns defValue.
     */
    public static <T> T get(String url, Type type, T defValue) {
        try {
            GetRequest request = new GetRequest(url);

            request.header(getHeader());

            HttpResult result = request.start(new StringReceiver());

            return result != null && result.isSuccess() ? JsonHelper.deSerialize(type, (String) result.data, defValue) : defValue;
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }

        return defValue;
    }

    /**
     * The pair separates request success from data, so callers can tell a failure, (false,
     * defValue), from a success whose body parsed to defValue, (true, defValue).
     */
    public static <T> Pair<Boolean, T> post(String url, String json, Type type, T defValue) {
        try {
            PostRequest request = new PostRequest(url);

            request.header(getHeader());
            request.body(json);

            HttpResult result = request.start(new StringReceiver());
            boolean success = result != null && result.isSuccess();
            T data = success ? JsonHelper.deSerialize(type, (String) result.data, defValue) : defValue;

            return new Pair<>(success, data);
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }

        return new Pair<>(false, defValue);
    }

    /**
     * Settings endpoints all sit under the shared "api/settings" path.
     */
    public static String getSettingUrl() {
        return getApi() + "settings";
    }

    public static String getPushSettingUrl() {
        return getApi() + "settings/push";
    }

    public static String getEmailSettingUrl() {
        return getApi() + "settings/email";
    }

    /**
     * The id is appended without URL encoding, and inactive members are always requested.
     */
    public static String getThreadUrl(String id) {
        String path = getApi() + "threads/" + id;

        return path + "?includeInactiveMembers=true";
    }

    /**
     * Path segment that returns only the pinned messages of the given thread.
     */
    public static String getPinMessageUrl(int id) {
        return getApi() + "threads/" + id + "/messages/getPinnedMessages";
    }


    public static String getLatestThreadForMembersUrl() {
        return getApi() + "threads/getLatestThreadForMembers";
    }

    /**
     * For example id 5, pageSize 20, isLoadMore false, no messageId and no date gives
     * "<api>threads/5/messages?pageSize=20&reverse=false". messageId and begin are appended only
     * when non-null.
     */
    public static String getMessageUrl(int id, boolean isLoadMore, Date date, String messageId, int pageSize) {
        StringBuilder path = new StringBuilder(getApi());

        path.append("threads/").append(id)
                .append("/messages")
                .append("?pageSize=").append(pageSize)
                .append("&reverse=").append(isLoadMore);


        if (messageId != null) {
            path.append("&includeMessageId=").append(messageId);
        }

        if (date != null) {
            path.append("&begin=").append(DateTimeHelper.toServerFormatWithFraction(date));
        }

        return path.toString();
    }

    /**
     * With unread=true, favorited=false, archived=false, empty search, pageSize 20, isLoadMore
     * true, no date and byMe 0, this gives
     * "<api>threads?pageSize=20&reverse=true&unread=true&archived=false&isFavorited=false&includeInactiveMembers=true".
     * A null filter adds no filter parameters.
     */
    public static String getThreadUrl(ThreadFilter filter, boolean isLoadMore, Date date, int pageSize, int byMe) {
        StringBuilder path = new StringBuilder(getApi());

        path.append("threads?pageSize=").append(pageSize).append("&reverse=").append(isLoadMore);

        if (filter != null) {
            if (filter.unread) {
                path.append("&unread=").append(filter.unread);
            }

            // A favorites filter sends only isFavorited=true and leaves out archived. Otherwise
            // both archived and isFavorited=false are sent.
            if (filter.favorited) {
                path.append("&isFavorited=").append(filter.favorited);
            } else {
                path.append("&archived=").append(filter.archived);
                path.append("&isFavorited=").append(filter.favorited);
            }

            // The search text is URL-encoded because it is free user input.
            if (!StringHelper.isEmpty(filter.search)) {
                path.append("&text=").append(UrlHelper.encodeURL(filter.search));
            }
        }

        if (date != null) {
            path.append("&begin=").append(UrlHelper.encodeURL(DateTimeHelper.toServerFormatWithFraction(date)));
        }

        // searchingType is sent only for positive values; 0 or less leaves it out.
        if (byMe > 0) {
            path.append("&searchingType=").append(byMe);
        }

        path.append("&includeInactiveMembers=true");

        return path.toString();
    }
}
