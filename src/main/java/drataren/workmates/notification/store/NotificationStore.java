/*
 * Holds network connectivity and per-user online presence, and publishes each through RxJava
 * BehaviorSubjects so a new subscriber gets the latest value. The network on and off callbacks
 * update State.isOnline and the two network subjects. Turning on also calls
 * PubnubApp.subscribeOnline, while turning off starts ClearOnlineAction, which comes back into
 * State.clearNotifications. Presence changes arrive through UpdateOnlineAction calling
 * State.updateNotifications, which writes the notifications map and republishes it on onlines.
 */
package drataren.workmates.notification.store;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.actions.ClearOnlineAction;
import drataren.workmates.shared.communication.PubnubApp;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class NotificationStore extends MemoryStore<NotificationStore.State> implements NetworkStore {

    /**
     * Publishes the State.notifications map itself, so subscribers also see later in-place edits.
     */
    private BehaviorSubject<HashMap<String, OnlineModel>> _onlineSources;
    public final Observable<HashMap<String, OnlineModel>> onlines;

    private BehaviorSubject<Boolean> _networkStateSource;
    public final Observable<Boolean> networkState;

    private BehaviorSubject<OnlineModel> _networkOnlineSource;
    public final Observable<OnlineModel> networkOnlineSource;

    public NotificationStore() {
        this.state = new NotificationStore.State();

        this._onlineSources = BehaviorSubject.create();
        this.onlines = this._onlineSources.asObservable();
        // Seeded with an empty map so early subscribers get a value; the two network subjects stay
        // empty until the first on or off callback.
        this._onlineSources.onNext(new HashMap<String, OnlineModel>());

        this._networkStateSource = BehaviorSubject.create();
        this.networkState = this._networkStateSource.asObservable();

        this._networkOnlineSource = BehaviorSubject.create();
        this.networkOnlineSource = this._networkOnlineSource.asObservable();
    }

    public boolean getNetworkState() {
        return this.state.isOnline;
    }

    /**
     * The cached flag is set before emitting, so a subscriber that calls getNetworkState inside
     * onNext already reads true.
     */
    @Override
    public void onNetworkTurnOn() {
        this.state.isOnline = true;
        this._networkStateSource.onNext(true);
        this._networkOnlineSource.onNext(new OnlineModel(true));
        PubnubApp.subscribeOnline();
    }

    @Override
    public void onNetworkTurnOff() {
        this.state.isOnline = false;
        this._networkStateSource.onNext(false);
        this._networkOnlineSource.onNext(new OnlineModel(false));
        // The action's applyChange calls State.clearNotifications on the store that StoreFactory
        // returns for NotificationStore.
        new ClearOnlineAction().start();
    }

    public class State {
        /**
         * Defaults to true, so getNetworkState reports online before any network callback fires.
         */
        protected boolean isOnline = true;
        protected HashMap<String, OnlineModel> notifications;

        public State() {
            notifications = new HashMap<String, OnlineModel>();
        }

        /**
         * Offline ids are written before online ids, so an id in both lists ends online: offline
         * [a] with online [a, b] leaves both a and b online. Each write replaces the entry with a
         * fresh timestamp. Nothing is emitted when both lists count as empty.
         */
        public void updateNotifications(Collection<String> onlineUsers, Collection<String> offlineUsers) {
            boolean hasNew = false;
            if (CollectionHelper.isEmpty(offlineUsers) == false) {
                for (String id : offlineUsers) {
                    notifications.put(id, new OnlineModel(false));
                }
                hasNew = true;
            }

            if (CollectionHelper.isEmpty(onlineUsers) == false) {
                for (String id : onlineUsers) {
                    notifications.put(id, new OnlineModel(true));
                }
                hasNew = true;
            }

            if (hasNew) {
                _onlineSources.onNext(this.notifications);
            }
        }

        /**
         * Entries are kept and flipped offline with a new timestamp rather than removed; the map
         * is emitted even when it has no entries.
         */
        public void clearNotifications() {
            for (OnlineModel item : this.notifications.values()) {
                item.isOnline = false;
                item.lastChanged = new Date();
            }
            _onlineSources.onNext(this.notifications);
        }
    }
}
