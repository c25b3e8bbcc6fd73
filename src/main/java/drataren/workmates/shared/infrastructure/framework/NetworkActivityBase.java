package drataren.workmates.shared.infrastructure.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.shared.communication.PubnubApp;

import rx.functions.Action0;

/**
 * Asks PubnubApp to reconnect on every connectivity broadcast while the activity is alive.
 */
public class NetworkActivityBase extends ActivityBase {
    private BroadcastReceiver _onConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs on any connectivity change, including loss of connection.
            PubnubApp.reconnect();
        }
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle){
        // Must stay paired with the registration in onCreateContentView. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        lifeCycle.addOnDestroy(new Action0() {
            @Override
            public void call() {
                NetworkActivityBase.this.unregisterReceiver(_onConnectivityChanged);
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        this.registerReceiver(_onConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
