package drataren.workmates.shared.utilities;

import android.content.Context;

import java.util.Date;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.shared.ui.SnackBarMessage;

/**
 * Network Message Screen Helper
 */
public class NetworkMessageHelper {

    public static String externalMessage;
    private static long _lastShowOffline = new Date(0).getTime();

    public static void showOfflineMessage() {
        long current = new Date().getTime();

        //don't show if offline message has been shown recently
        if (_lastShowOffline + 5 * 1000 < current) {
            Context context = ApplicationState.getCurrentActivity();

            if (context != null) {
                // The timestamp moves forward only when an activity is available, so a call with
                // no activity does not start the 5-second window.
                _lastShowOffline = current;

                String message = externalMessage;

                //show default message if not set
                if (StringHelper.isEmpty(message)) {
                    message = context.getString(R.string.no_internet_connection);
                }

                SnackBarMessage.show(message, SnackBarMessage.MessageType.Warning);
            }
        }
    }

    public static void forceShowOfflineMesasge() {
        //reset offline timeout and then try to show
        _lastShowOffline = new Date().getTime() + 5 * 1000;

        Context context = ApplicationState.getCurrentActivity();

        if (context != null) {
            // externalMessage is not used here; the default string is always shown.
            String message = context.getString(R.string.no_internet_connection);

            SnackBarMessage.show(message, SnackBarMessage.MessageType.Warning);
        }
    }


    public static boolean isOffline() {
        return ApplicationState.isOffline();
    }

    public static boolean isShowOffline() {
        boolean isOffline = isOffline();

        if (isOffline) {
            showOfflineMessage();
        }

        return isOffline;
    }

    /**
     * A failed call with no server answer: the offline message when the network is down or could
     * not be reached, else the generic error.
     */
    public static void showUnknownException(Context context, Throwable throwable) {
        if (isOffline() || throwable instanceof java.io.IOException) showOfflineMessage();
        else SnackBarMessage.showGenericError();
    }

    public static void reset() {
        // Resetting to the epoch lets the next showOfflineMessage call display the message
        // immediately.
        _lastShowOffline = new Date(0).getTime();
    }
}
