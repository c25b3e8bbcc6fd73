/*
 * Opens a chat or a call with an employee id by sending a view intent to a fixed activity of the
 * package com.google.android.talk. When that package is not reported as installed, it opens the
 * market page for that package instead.
 */
package drataren.workmates.shared.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import drataren.android.utils.helper.StringHelper;

public class GoogleHangout {
    public static void chat(Context context, String employeeId) {
        // An empty id does nothing, so neither an intent nor the market page is opened.
        if(!StringHelper.isEmpty(employeeId))
        _hangOutsUri(context, "message", employeeId);
    }
    public static void call(Context context, String employeeId) {
        if(!StringHelper.isEmpty(employeeId))
        _hangOutsUri(context, "call", employeeId);
    }

    private static void _hangOutsUri(Context context, String mode, String employeeId) {
        try{
            if(Utilities.isAppInstalled(context, "com.google.android.talk")) {
                // The scheme is the mode followed by "To", so chat builds "messageTo:<id>" and
                // call builds "callTo:<id>".
                Uri uri = Uri.parse(mode + "To:" + employeeId);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setComponent(new ComponentName("com.google.android.talk",
                        "com.google.android.talk.SigningInActivity"));
                // The new-task flag lets a context that is not an activity start the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }else
                Utilities.openGooglePlay(context, "market://details?id=com.google.android.talk");
        }catch (Throwable ex){
            // Any failure, including no matching activity, is only printed and is not passed to
            // the caller.
            ex.printStackTrace();
        }
    }
}
