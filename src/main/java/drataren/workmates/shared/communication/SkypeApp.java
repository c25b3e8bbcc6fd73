/*
 * Starts a call or a chat with an employee id through a "skype:" URI when the package
 * com.skype.raider is reported as installed. Otherwise it opens the market page for that package.
 * Failures are only printed.
 */
package drataren.workmates.shared.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SkypeApp {
    public static void call(Context context, String employeeId) {
        _skypeUri(context, employeeId, "call");
    }
    public static void chat(Context context, String employeeId) {
       _skypeUri(context, employeeId, "chat");
    }

    private static void _skypeUri(Context context, String employeeId, String action) {
        try{
            final String SKYPE_PACKAGE = "com.skype.raider";
            if(Utilities.isAppInstalled(context, SKYPE_PACKAGE)) {
                // For example, id "abc" with action "call" gives "skype:abc?call".
                Uri uri = Uri.parse("skype:" + employeeId + "?" + action);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The new-task flag lets a context that is not an activity start the view.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else
                Utilities.openGooglePlay(context, "market://details?id=" + SKYPE_PACKAGE);
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }
}
