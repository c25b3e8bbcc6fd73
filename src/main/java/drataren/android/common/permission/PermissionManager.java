/*
 * Wraps Android runtime permission requests in an RxJava Observable and offers direct checks of
 * grant state and rationale. The request path registers a one-shot result listener on the
 * activity's lifeCycle before calling ActivityCompat.requestPermissions, and the outcome reaches
 * the subscriber through that listener.
 */
package drataren.android.common.permission;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;

import rx.Observable;
import rx.functions.Action3;

public class PermissionManager {
    /**
     * Request code passed to requestPermissions and compared in the listener; a result with any
     * other code completes the Observable without emitting a value.
     */
    private static final int REQUEST_PERMISSION = 0;

    /**
     * Request permissions and emit whether all of them are granted.
     */
    public static Observable<Boolean> runRequestPermissions(ActivityBase activity, String... permissions) {
        // Nothing runs until subscription, and each subscriber gets its own listener and its own
        // system request.
        return Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            Action3<Integer, String[], Integer[]> resultListener = new Action3<Integer, String[], Integer[]>() {
                @Override
                public void call(Integer requestCode, String[] perms, Integer[] grantResults) {
                    // The listener unregisters itself on its first callback, whatever the request
                    // code, so it handles exactly one result.
                    activity.lifeCycle.removeOnRequestPermissionResult(this);

                    if (requestCode == REQUEST_PERMISSION) {
                        boolean isGranted = true;
                        // Current grant state is re-checked instead of reading grantResults, so a
                        // permission granted earlier also counts; an empty permissions list yields
                        // true.
                        for (String permission : permissions) {
                            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                                isGranted = false;
                                break;
                            }
                        }
                        subscriber.onNext(isGranted);
                    }
                    // Completes after at most one emission.
                    subscriber.onCompleted();
                }
            };
            // Registered before the request is sent, so the listener already exists when the
            // result is delivered.
            activity.lifeCycle.addOnRequestPermissionResult(resultListener);

            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
        });
    }

    /**
     * check permissions
     */
    public static boolean checkPermissions(ActivityBase activity, String... allPermissions) {
        // A null list gives false, but an empty list skips the loop and returns true.
        if (allPermissions == null) return false;

        for (String permission : allPermissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * check whether a rationale should be shown for all permissions
     */
    public static boolean checkRequestRationale(ActivityBase activity, String... allPermissions) {
        if (allPermissions == null) return false;

        // Returns false at the first permission that needs no rationale; true only when every one
        // does, or when the list is empty.
        for (String permission : allPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }
}
