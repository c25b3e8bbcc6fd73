/*
 * Null-tolerant string helpers for blank checks, comparison, parsing with defaults, case and
 * accent changes, joining and file extensions. Null, empty and whitespace-only strings all count
 * as blank, and several helpers return early on blank input.
 */
package drataren.android.utils.helper;

import android.util.Patterns;

import java.text.Normalizer;
import java.util.UUID;

public class StringHelper {

    public static final char EXTENSION_SEPARATOR = '.';

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || str.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null ||
                str.length() == 0 ||
                str.toString().trim().length() == 0;
    }

    /**
     * True only when every argument is blank; a call with no arguments also gives true.
     */
    public static boolean isEmpty(String... strings) {
        for (String item : strings) {
            if (!isEmpty(item))
                return false;
        }

        return true;
    }

    /**
     * Uppercases only the first character with the default locale; blank input gives "" rather
     * than null.
     */
    public static String capitalFirstLetter(String str) {
        if (isEmpty(str))
            return "";

        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * A '%' anywhere after the first character rejects the text before Android's email pattern
     * runs; a '%' at index 0 is left to the pattern.
     */
    public static boolean isValidEmail(String str) {
        if (str != null && str.indexOf('%') > 0)
            return false;

        return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which the regex then
     * deletes: "é" becomes "e".
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Puts the delimiter only between values: join(",", 1, 2, 3) gives "1,2,3", and no values give
     * "".
     */
    public static String join(String delimiter, long... arrayId) {
        final StringBuilder string = new StringBuilder();
        for (long id : arrayId) {
            string.append(string.length() == 0 ? "" : delimiter).append(id);
        }

        return string.toString();
    }

    public static String createUniqueString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Blank text gives the default, and a parse failure such as "12a", " 5" or a number outside
     * the int range is caught and also gives the default.
     */
    public static int toInteger(String str, int defaultValue) {
        try {
            return isEmpty(str) ? defaultValue : Integer.valueOf(str);
        } catch (Exception ignored) {
        }

        return defaultValue;
    }

    /**
     * The cast works only for an Integer; any other type, for example a Long, throws
     * ClassCastException, which is caught and yields the default.
     */
    public static int toInteger(Object value, int defaultValue) {
        if (value == null)
            return defaultValue;

        try {
            return (int) value;
        } catch (Exception ignored) {
        }

        return defaultValue;
    }

    /**
     * Blank text gives the default; other text is true only for "true" in any case, so "yes" gives
     * false, not the default.
     */
    public static Boolean toBoolean(String str, Boolean defaultValue) {
        try {
            return isEmpty(str) ? defaultValue : Boolean.parseBoolean(str);
        } catch (Exception ignored) {
        }

        return defaultValue;
    }

    /**
     * Lowers only an ASCII A-Z first letter by adding 32, the gap between the cases: 'H' (72)
     * becomes 'h' (104); other first characters are kept.
     */
    public static String toLowerCamel(String str) {
        if (isEmpty(str))
            return str;

        StringBuilder value = new StringBuilder(str);
        if (value.charAt(0) >= 'A' && value.charAt(0) <= 'Z') {
            value.setCharAt(0, (char) (value.charAt(0) + 32));
        }

        return value.toString();
    }

    /**
     * Null sorts before any string, and two nulls compare equal.
     */
    public static int compareToIgnoreCase(String str1, String str2) {
        if (str1 == null && str2 == null)
            return 0;
        else if (str1 == null)
            return -1;
        else if (str2 == null)
            return 1;

        return str1.compareToIgnoreCase(str2);
    }

    /**
     * Blank input comes back unchanged, so "  " stays "  " rather than becoming "".
     */
    public static String trim(String str) {
        if (isEmpty(str))
            return str;

        return str.trim();
    }

    public static int getLengthNullSafe(String str) {
        return str == null ? 0 : str.length();
    }

    /**
     * Returns the text from the last dot on, dot included: "a.tar.gz" gives ".gz", and no dot
     * gives "".
     */
    public static String getFileExtension(String fileName) {
        if (!isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf(StringHelper.EXTENSION_SEPARATOR);
            if (dotIndex != -1)
                return fileName.substring(dotIndex);
        }

        return "";
    }

    public static String removeAccentString(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
