/*
 * The receiver is registered in onCreateContentView and unregistered by a destroy hook added to
 * the activity's lifecycle, so its lifetime matches the activity instance. The stores to notify
 * are found by scanning every store type StoreFactory reports and keeping the NetworkStore ones.
 */
package drataren.workmates.shared.infrastructure.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.communication.PubnubApp;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.ui.activity.ProcessActivity;

import rx.functions.Action0;

/**
 * Asks PubnubApp to reconnect, and tells every registered NetworkStore whether the device is
 * online, on every connectivity broadcast while the activity is alive.
 */
public class NetworkActivityBase extends ProcessActivity {
    /**
     * Reads only the context, since it is also invoked directly with a null intent.
     */
    private BroadcastReceiver _onConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PubnubApp.reconnect();
            boolean isOnline = ShareHelper.INSTANCE.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            // Subclasses count too, because isAssignableFrom matches any type assignable to
            // NetworkStore; other stores are skipped.
            for (Class type : StoreFactory.getAllStoreTypes()) {
                if (NetworkStore.class.isAssignableFrom(type)) {
                    NetworkStore store = (NetworkStore) StoreFactory.get(type);
                    if (isOnline) store.onNetworkTurnOn(); else store.onNetworkTurnOff();
                }
            }
        }
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle){
        super.attachedLifeCycle(lifeCycle);
        // Pairs with registration in onCreateContentView; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so this relies on
        // that method having run first.
        lifeCycle.addOnDestroy(new Action0() {
            @Override
            public void call() {
                NetworkActivityBase.this.unregisterReceiver(_onConnectivityChanged);
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        // Android hands a new receiver the last connectivity broadcast at once; without one, the
        // current state is told now.
        if (this.registerReceiver(_onConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) == null)
            _onConnectivityChanged.onReceive(this, null);
    }
}
