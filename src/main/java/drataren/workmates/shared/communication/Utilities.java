/*
 * Static helpers: isAppInstalled asks the package manager for a package's info and turns the
 * not-found exception into false, and openGooglePlay opens a URL with an ACTION_VIEW intent.
 */
package drataren.workmates.shared.communication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utilities {
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null name gives false without asking the package manager.
        if (packageName == null) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static void openGooglePlay(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
