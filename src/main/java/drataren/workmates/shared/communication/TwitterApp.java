/*
 * Shows a profile by screen name. It uses the ProfileActivity of com.twitter.android when that
 * package is reported as installed, and otherwise opens a mobile web address through ShareHelper.
 */
package drataren.workmates.shared.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import drataren.workmates.kotlin.share.helper.ShareHelper;

public class TwitterApp {
    public static void openBrowser(Context context, String screenName) {
        try{
            if(Utilities.isAppInstalled(context, "com.twitter.android")) {
                Uri uri = Uri.parse("twitter://user?screen_name=" + screenName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setComponent(new ComponentName("com.twitter.android",
                        "com.twitter.android.ProfileActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }else
                ShareHelper.INSTANCE.openInChrome(context, "https://mobile.twitter.com/" + screenName);
        }catch (Throwable ex){
            // Any failure, including no matching activity, is only printed.
            ex.printStackTrace();
        }
    }
}
