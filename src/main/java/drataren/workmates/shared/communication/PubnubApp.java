/*
 * Keeps at most one PubNub presence session, for one employee id, and turns presence data into
 * online-state actions. The synchronized static methods share one PubNubContext. start replaces
 * any running session, stop unregisters the session and clears it, and reconnect and
 * subscribeOnline do nothing until start has run. Building the context configures the client,
 * subscribes to the per-employee channel, attaches a presence listener and fetches the current
 * member list. Both that list and each later join or leave event are passed on as
 * UpdateOnlineAction plus a presence action.
 */
package drataren.workmates.shared.communication;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.BuildConfig;
import drataren.workmates.kotlin.share.action.AddPresenceAction;
import drataren.workmates.kotlin.share.action.UpdatePresenceAction;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.notification.store.actions.UpdateOnlineAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubnubApp {
    /**
     * The single live session, guarded by the class lock that all the static methods take.
     */
    private static PubNubContext _instance;

    public static synchronized void start(String employeeId, String pushId){
        if(_instance != null){
            // The old session is unregistered before it is replaced, so its client leaves the
            // channel and is shut down.
            _instance.unregister();
        }
        _instance = new PubNubContext(employeeId, pushId);
    }
    public static synchronized void reconnect(){
        if(_instance != null){
            _instance.reconnect();
        }
    }
    public static synchronized void subscribeOnline(){
        if(_instance != null){
            _instance.getUserOnline();
        }
    }
    public static synchronized void stop(){
        if(_instance != null){
            _instance.unregister();
            _instance = null;
        }
    }

    private static class PubNubContext {
        private Pubnub _pubNub;
        private final String _presenceChannel;
        /**
         * Set to false by unregister. The heartbeat error callback checks it so that a session
         * already torn down does not resubscribe.
         */
        private boolean _isConnected = true;

        private PubNubContext(String employeeId, String pushId){
            // The channel name holds the employee id, for example id 42 gives "Online-42".
            _presenceChannel = String.format("Online-%s", employeeId);
            _pubNub = new Pubnub(BuildConfig.pubnub_publish_key, BuildConfig.pubnub_subscribe_key);
            // The presence server settings from ConfigHelper are applied to the new client before
            // any channel is used.
            ConfigHelper.INSTANCE.updatePresenceServer(_pubNub);
            // A heartbeat error makes the client drop its connection and resubscribe, unless the
            // session has already been unregistered.
            _pubNub.setHeartbeat(140, new Callback() {
                @Override public void successCallback(String channel, Object message) { super.successCallback(channel, message); }
                @Override public void errorCallback(String channel, PubnubError error) {
                    super.errorCallback(channel, error);
                    // The field is read once into a local, so the null check and the call act on
                    // the same client even if unregister clears the field meanwhile.
                    Pubnub pubNub = _pubNub;
                    if(_isConnected && pubNub != null) {
                        pubNub.disconnectAndResubscribe();
                    }
                }
            });
            // The interval of 120 stays below the heartbeat value of 140 set above.
            _pubNub.setHeartbeatInterval(120);
            _pubNub.setResumeOnReconnect(true);
            _pubNub.setMaxRetries(500);
            _pubNub.setSubscribeTimeout(20000);
            // The push id becomes the client UUID. It is therefore the id that shows up in the
            // hereNow "uuids" list and in the "uuid" of presence events.
            _pubNub.setUUID(pushId);

            // Runs in order: subscribe and set state, then attach the presence listener, then take
            // a hereNow snapshot of the users already present.
            _subscribeForPresence(pushId);
            _registerPresence();
            getUserOnline();
        }

        public void reconnect() {
            if(_pubNub != null) {
                _pubNub.disconnectAndResubscribe();
            }
        }
        public void unregister() {
            if(_pubNub != null) {
                final Pubnub pubNub = _pubNub;
                // The data subscription is left before the presence one.
                _pubNub.unsubscribe(new String[]{_presenceChannel});
                // The presence events are a subscription of their own. The client is shut down once
                // both leaves are sent (one worker sends them in order).
                _pubNub.unsubscribePresence(_presenceChannel, new Callback() {
                    @Override public void successCallback(String channel, Object message) { pubNub.shutdown(); }
                    @Override public void errorCallback(String channel, PubnubError error) { pubNub.shutdown(); }
                });
            }
            // After this, reconnect and getUserOnline do nothing, and the heartbeat callback no
            // longer resubscribes.
            _isConnected = false;
            _pubNub = null;
        }
        /**
         * Asks who is on the channel now. A reply yields the full list as onlines, with null
         * offlines. Errors are ignored.
         */
        public void getUserOnline() {
            if(_pubNub != null) {
                _pubNub.hereNow(_presenceChannel, new Callback() {
                    @Override
                    public void successCallback(String channel, Object message) {
                        try {
                            JSONObject json = (JSONObject) message;
                            // Expects a "uuids" array of strings. A reply without it only prints
                            // the exception, and no action is started.
                            JSONArray users = json.getJSONArray("uuids");
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < users.length(); i++) {
                                list.add(users.getString(i));
                            }
                            new UpdateOnlineAction(list, null).start();
                            new UpdatePresenceAction(list).start();
                        } catch (JSONException ignored) {
                            ignored.printStackTrace();
                        }
                    }
                    @Override public void errorCallback(String channel, PubnubError error) {}
                });
            }
        }
        /**
         * Exceptions from subscribe or setState are printed, and the rest of the constructor still
         * runs.
         */
        private void _subscribeForPresence(String pushId) {
            try {
                _pubNub.subscribe(_presenceChannel, new Callback() {});
                JSONObject extra = new JSONObject()
                        .put("employeeId", pushId);
                _pubNub.setState(_presenceChannel, pushId, extra, new Callback(){});
            } catch (PubnubException | JSONException e) {
                e.printStackTrace();
            }
        }
        private void _registerPresence() {
            try {
                _pubNub.presence(_presenceChannel, new Callback() {
                    @Override
                    public void successCallback(String channel, Object message) {
                        try {
                            JSONObject json = (JSONObject) message;
                            // The uuid is read before the action. An event without either field is
                            // dropped by the empty catch.
                            String employeeId = json.getString("uuid");
                            List<String> onlines = new ArrayList<>();
                            List<String> offlines = new ArrayList<>();
                            // A "state-change" is ignored. Any other action than "join", such as
                            // leave or timeout, counts as offline.
                            String action = json.getString("action");
                            if (action.equals("state-change")) {
                                return;
                            }
                            boolean isOnline = action.equals("join");
                            if (isOnline) {
                                onlines.add(employeeId);
                            } else {
                                offlines.add(employeeId);
                            }
                            // Each event carries one id, for example a "timeout" for id 7 gives
                            // onlines [] and offlines [7].
                            new UpdateOnlineAction(onlines, offlines).start();
                            new AddPresenceAction(employeeId, isOnline).start();
                        } catch (JSONException ignored) {
                        }
                    }
                    @Override public void errorCallback(String channel, PubnubError error) {}
                });
            } catch (PubnubException e) {

            }
        }
    }
}
