/*
 * Requests one runtime permission and does nothing if it is already granted. When the platform
 * says a rationale should be shown, the message appears in a dialog first and the request is sent
 * only after OK; otherwise the request goes out at once. The outcome reaches the activity's
 * permission result callback under requestCode.
 */
package drataren.workmates.shared.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;

import androidx.core.app.ActivityCompat;

import drataren.workmates.R;

public class PermissionHelper {

    public static void requestPermission(final Activity activity, final String permission, final String message, final int requestCode) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return;

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode));
            builder.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
