/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging is not served here): a plain
 * Service whose callbacks do nothing, so a subclass runs when a RemoteMessage or a new token is handed to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
