/*
 * Exposes Android's built-in email and web URL patterns under shared names.
 */
package drataren.workmates.shared.utilities;

import android.util.Patterns;

import java.util.regex.Pattern;

public class PatternHelper {
    public static final Pattern EMAIL = Patterns.EMAIL_ADDRESS;

    public static final Pattern URL_REGEX = Patterns.WEB_URL;
}
