/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging is not served here): gives the push token,
 * a fixed "stand-in-push-token" unless one was set (setToken), as a completed Task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static volatile String token = "stand-in-push-token";

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public static void setToken(String value) {
        token = value;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
