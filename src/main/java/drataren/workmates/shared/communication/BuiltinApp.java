package drataren.workmates.shared.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a phone number or e-mail address to the device's dialer, messaging or mail app.
 */
public class BuiltinApp {
    public static void phone(Context context, String number) {
        _start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sms(Context context, String number) {
        _start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    public static void email(Context context, String email) {
        _start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /**
     * A device without a matching app is only logged.
     */
    private static void _start(Context context, Intent intent) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
