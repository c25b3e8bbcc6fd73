/*
 * Static helpers for strings: emptiness checks that treat null as empty, parsing with fallback
 * values, joins and comparisons, and formatting of counts, times, versions, plurals and colors.
 * Hashtag lookup scans text against a fixed table, and the HTML helpers turn markup into Spanned
 * text, optionally making each web URL clickable. The only shared state is constant tables.
 */
package drataren.workmates.shared.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;

public class StringHelper {
    /**
     * The only hashtags getFirstLegalHashtag returns. They are written in lowercase because
     * matches are lowercased before the lookup.
     */
    private static final String[] SUPPORTED_HASHTAG = {
            "#newhire",
            "#thanks",
            "#congrats"
    };

    private static final String HTTP_SCHEME = "http://";
    private static final String HTTPS_SCHEME = "https://";
    /**
     * A '#' followed by one or more word characters, so "#Thanks!" matches "#Thanks".
     */
    public static final String HASHTAG_PATTERN = "#\\w+";

    public static String encodeUTF8(String str) {
        try {
            // Form encoding, so a space becomes '+'. If the encoding fails, the input is returned
            // unchanged.
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static boolean isEmpty(final String value) {
        // Whitespace-only text also counts as empty, so "  " gives true.
        return value == null || value.length() == 0 || value.trim().length() == 0;
    }

    public static boolean isEmpty(final CharSequence value) {
        return value == null || value.length() == 0 || value.toString().trim().length() == 0;
    }

    /**
     * True only when every value is empty; with no arguments it is true.
     */
    public static boolean isEmpty(String... value) {
        for (String v : value)
            if (!isEmpty(v))
                return false;

        return true;
    }

    public static String capitalFirstLetter(final String value) {
        if (StringHelper.isEmpty(value))
            return "";

        // Only the first character changes, so "hello World" becomes "Hello World".
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    public static boolean equals(final String value1, final String value2) {
        return Objects.equals(value1, value2);
    }

    public static boolean equalsIgnoreCase(final String value1, final String value2) {
        // Two nulls are equal; a null and a non-null are not.
        return value1 == null ? value2 == null : value1.equalsIgnoreCase(value2);
    }

    public static boolean isValidEmail(final String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(final String phone) {
        return !isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    public static String removeDiacriticalMarks(final String value) {
        // NFD splits accented letters into a base letter plus combining marks, and the marks are
        // then removed, so "café" becomes "cafe".
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String join(final String separator, long... values) {
        StringBuilder builder = new StringBuilder();
        for (long v : values) {
            // The separator goes only between values, so join(",", 1, 2, 3) gives "1,2,3".
            builder.append(builder.length() == 0 ? "" : separator).append(v);
        }
        return builder.toString();
    }

    public static String join(final List<String> values, final String separator) {
        if (values == null || separator == null) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        for (String value : values) {
            // The separator is skipped while the builder is still empty, so leading empty strings
            // add nothing: ["", "a"] with "," gives "a", not ",a".
            builder.append(builder.length() == 0 ? "" : separator).append(value);
        }
        return builder.toString();
    }

    public static String createUniqueString() {
        return UUID.randomUUID().toString();
    }

    public static int parseInteger(final String value, int defaultNumber) {
        try {
            if (!StringHelper.isEmpty(value)) {
                // Blank or unparsable text keeps the default: "12" gives 12, and "1.5" gives the
                // default.
                defaultNumber = Integer.parseInt(value);
            }
        } catch (Exception ignored) {
        }
        return defaultNumber;
    }

    public static int parseInteger(final Object value, int defaultNumber) {
        if (value == null)
            return defaultNumber;
        try {
            // The cast unboxes only an Integer. Any other type, such as Long or String, throws,
            // and the default is returned.
            defaultNumber = (int) value;
        } catch (Exception ignored) {
        }
        return defaultNumber;
    }

    public static double parseDouble(final String value, double defaultNumber) {
        try {
            // Blank text gives 0, not the default; only a parse failure returns the default.
            defaultNumber = StringHelper.isEmpty(value) ? 0 : Double.valueOf(value);
        } catch (Exception ignored) {
        }
        return defaultNumber;
    }

    public static float parseFloat(final String value, float defaultNumber) {
        try {
            // Same rule as parseDouble: blank text gives 0, and unparsable text gives the default.
            defaultNumber = StringHelper.isEmpty(value) ? 0 : Float.valueOf(value);
        } catch (Exception ignored) {
        }
        return defaultNumber;
    }

    public static Boolean parseBoolean(final String value, Boolean defaultBoolean) {
        try {
            // Blank text gives null. Otherwise "true" in any letter case gives true, and any other
            // text gives false.
            defaultBoolean = StringHelper.isEmpty(value) ? null : Boolean.parseBoolean(value);
        } catch (Exception ignored) {
        }
        return defaultBoolean;
    }

    public static int compare(String str1, String str2) {
        // Null sorts before any string, and two nulls are equal.
        if (str1 == null && str2 == null) {
            return 0;
        } else if (str1 == null) {
            return -1;
        } else if (str2 == null) {
            return 1;
        } else {
            return str1.compareTo(str2);
        }
    }

    public static int compareToIgnoreCase(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return 0;
        } else if (str1 == null) {
            return -1;
        } else if (str2 == null) {
            return 1;
        } else {
            return str1.compareToIgnoreCase(str2);
        }
    }

    public static boolean containSpecialCharacter(String reportName) {
        // True if any of these symbols appears anywhere in the text. The set includes '_' and '-',
        // so "Q1-report" gives true.
        Pattern pattern = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(reportName);
        return matcher.find();
    }

    /**
     * Get Phone number from phone text
     *
     * @param value the phone text
     * @return the phone text without letters
     */
    public static String getPhoneNumber(String value) {
        // Only ASCII letters are removed, so "Tel: 555 1234" becomes ": 555 1234".
        return value != null ? value.replaceAll("[a-zA-Z]", "").trim() : "";
    }

    public static String getFirstLegalHashtag(final String status) {
        if (isEmpty(status))
            return "";

        // Find all matches
        final List<String> supportedHashtags = Arrays.asList(SUPPORTED_HASHTAG);
        final Pattern pattern = Pattern.compile(HASHTAG_PATTERN);
        final Matcher matcher = pattern.matcher(status.trim());
        // Matches are tried in text order, and the first supported one is returned in lowercase:
        // "Big #Thanks to #newhire" gives "#thanks".
        while (matcher.find()) {
            final String hashtag = matcher.group().toLowerCase();

            // find first valid hashtag we supported in workmates
            if (supportedHashtags.contains(hashtag))
                return hashtag;
        }

        return "";
    }

    public static Spanned fromHtml(String html) {
        if (html == null)
            return null;

        // Compact mode separates block-level elements with single newlines.
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);

        return spanned;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(final Context context, final String html) {
        if (html == null)
            return null;

        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);

        if (spanned != null) {
            // The Spanned is copied into a builder so that click spans can be added to it.
            SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
            // URLs are matched in the rendered text, not the markup, so match offsets line up with
            // positions in the builder.
            Matcher matcher = Patterns.WEB_URL.matcher(spanned);
            while (matcher.find()) {
                // The trailing slash is dropped only from the URL that is opened; the span still
                // covers the whole match.
                final String url = matcher.group().replaceAll("/$", "");
                if (url != null) {
                    int start = matcher.start();
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            String processURL = UrlHelper.autoPrefixScheme(url);
                            ShareHelper.INSTANCE.processURL(context, processURL);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Links are drawn without underline, in the app's dark primary color.
                            ds.setUnderlineText(false);
                            ds.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
                        }
                    }, start, start + matcher.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return ssb;
        } else {
            return spanned;
        }
    }

    public static Spanned formatHtml(final String html) {
        // Lists are rewritten by HtmlHelper.formatList before the text is converted.
        return fromHtml(HtmlHelper.formatList(html));
    }

    public static Spanned formatHtml(final Context context, final String html) {
        return fromHtml(context, HtmlHelper.formatList(html));
    }

    public static String trim(String value) {
        return value != null ? value.trim() : null;
    }

    /**
     * Check the value is starting with the given prefix.
     *
     * @param value  The string need to check.
     * @param prefix The prefix that need to be compared
     * @return True if the value contain the prefix, False if not.
     */
    public static boolean isStartWith(final String value, final String prefix) {
        // Case-insensitive. A null value gives false, and the prefix must not be null.
        return value != null && value.toLowerCase().startsWith(prefix.toLowerCase());
    }

    /**
     * Returns true when minVersion is ahead of currentVersion. Numeric parts are compared as
     * numbers and other parts as strings. For
     * example, "1.2" against "1.3" gives true. When all shared parts match, the longer minVersion
     * wins: "1.2" against "1.2.1" gives true.
     */
    public static boolean hasNewVersion(String currentVersion, String minVersion) {
        // Pattern.quote is needed because split takes a regex, where a bare "." would match any
        // character.
        String[] currentVersionArray = currentVersion.split(Pattern.quote("."));
        String[] minVersionArray = minVersion.split(Pattern.quote("."));

        int minLength = Math.min(currentVersionArray.length, minVersionArray.length);
        int diffValue = 0;

        for (int i = 0; i < minLength; i++) {
            String currentValue = currentVersionArray[i];
            String minValue = minVersionArray[i];
            // Parts of up to 18 digits fit in a long, so they compare by value: current "1.9"
            // against min "1.10" compares 10 with 9 and gives true, where a string compare would
            // give false. Other parts compare as strings.
            if (minValue.matches("\\d{1,18}") && currentValue.matches("\\d{1,18}")) {
                diffValue = Long.compare(Long.parseLong(minValue), Long.parseLong(currentValue));
            } else {
                diffValue = minValue.compareTo(currentValue);
            }

            if (diffValue != 0) {
                break;
            }
        }

        // Equal versions give false. Because only the part count is compared, "1.2" against
        // "1.2.0" still gives true.
        return diffValue == 0 ? currentVersionArray.length < minVersionArray.length : diffValue > 0;
    }

    public static String getDecimalString(Double doubleNumber) {
        if (doubleNumber == null)
            return null;
        // Keeps at most one decimal digit with half-even rounding: 2.0 gives "2", and 0.75 gives
        // "0.8".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        return decimalFormat.format(doubleNumber);
    }

    public static String getDayString(Context context, Double days) {
        if (days == null)
            return null;

        String day;
        // Whether the count is plural is decided by ShareHelper.isPlural, not by isPlural in this
        // class.
        if (ShareHelper.INSTANCE.isPlural(days)) {
            day = String.format(context.getString(R.string.number_days), getDecimalString(days));
        } else {
            day = String.format(context.getString(R.string.number_day), getDecimalString(days));
        }

        return day;
    }

    public static String getHourString(Context context, Double hours) {
        return ShareHelper.INSTANCE.getHourStr(context, hours);
    }

    public static String getDoubleString(Double number) {
        if (number == null) {
            return null;
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        return decimalFormat.format(number);
    }

    public static String getTimeText(int hourOfDay, int minute, boolean is24Hour) {
        int hourOfDate = hourOfDay;

        String am_pm_txt = "";
        if (!is24Hour) {
            // Hours 12 to 23 are PM, and hours 0 to 11 are AM.
            am_pm_txt = hourOfDate > 11 ? " PM" : " AM";
        }

        if (!is24Hour) {
            // Midnight shows as 12, and afternoon hours lose 12: 13:05 becomes "01:05 PM", and
            // 0:30 becomes "12:30 AM".
            if (hourOfDate == 0)
                hourOfDate = 12;
            else if (hourOfDate > 12)
                hourOfDate -= 12;
        }

        String hour = String.valueOf(hourOfDate);
        String min = String.valueOf(minute);

        // Single digits are zero-padded in both modes, so 9:05 becomes "09:05".
        if (hourOfDate <= 9)
            hour = "0" + hour;

        if (minute <= 9)
            min = "0" + min;

        return String.format("%s:%s%s", hour, min, am_pm_txt);
    }


    public static boolean isEndWith(final String value, final String prefix) {
        // Case-insensitive suffix check; a null value or a null suffix gives false.
        return value != null && prefix != null && value.toLowerCase().endsWith(prefix.toLowerCase());
    }

    public static float[] parseCropCsv(String cropCsv) {
        if (isEmpty(cropCsv))
            return null;

        String[] values = cropCsv.split(Pattern.quote(","));
        // Exactly four comma-separated parts are required, so "1,2,3" gives null. Each part goes
        // through parseFloat, so a blank or unparsable part becomes 0.
        if (values.length == 4) {
            return new float[]{
                    parseFloat(values[0], 0),
                    parseFloat(values[1], 0),
                    parseFloat(values[2], 0),
                    parseFloat(values[3], 0)
            };
        }

        return null;
    }

    public static String getDropCsv(float[] cropRect) {
        if (cropRect == null || cropRect.length != 4)
            return null;

        // Writes the four values back as comma-separated text, in the same shape parseCropCsv
        // reads, so 0.1f becomes "0.1".
        return String.format("%s,%s,%s,%s", String.valueOf(cropRect[0]), String.valueOf(cropRect[1]), String.valueOf(cropRect[2]), String.valueOf(cropRect[3]));
    }

    public static boolean containsIgnoreCase(final String value, final String compare) {
        // Case-insensitive. A null value gives false, and compare must not be null.
        return value != null && value.toLowerCase().contains(compare.toLowerCase());
    }

    /**
     * Nulls sort first, and two nulls compare equal.
     */
    public static int sort(final String value1, final String value2) {
        return compareToIgnoreCase(value1, value2);
    }

    /**
     * Check a character is a letter
     *
     * @param input The character need checking
     * @return True if it is a letter, False if not.
     */
    public static boolean isLetter(char input) {
        return Character.isLetter(input);
    }


    /**
     * Get a short count text, e.g. "+5" or "+3K"
     *
     * @param minute The number to convert
     * @return  The count in text
     */
    public static String getNumberText(int minute) {

        int totalMinute = minute;
        int result = 0;
        String kStr = "";
        // Zero and negative counts stay at 0 and show as "+0".
        if (totalMinute > 0) {
            if (totalMinute >= 1000) {
                kStr = "K";
                // Counts of 1000 or more show whole thousands, rounded down by subtracting 1000 at
                // a time: 2500 gives "+2K". Counts above 99999 are capped at "+99K".
                if (totalMinute > 99999) {
                    result = 99;
                } else {
                    while (totalMinute > 999) {
                        totalMinute -= 1000;
                        result++;
                    }
                }

            } else
                result = totalMinute;
        }

        return String.format("+%s%s", String.valueOf(result), kStr);
    }

    public static String getNumberPluralText(int insufficientDay, String singularTxt, String pluralTxt) {
        String dayInsufficient = String.valueOf(insufficientDay);
        dayInsufficient += " ";
        // Only exactly 1 takes the singular, so 0 gives "0 " followed by the plural text.
        dayInsufficient += insufficientDay != 1 ? pluralTxt : singularTxt;

        return dayInsufficient;
    }

    public static SpannableString getBoldText(String value) {
        if (value == null)
            value = "";
        SpannableString boldText = new SpannableString(value);
        // The whole string is bold; null becomes empty text.
        boldText.setSpan(new StyleSpan(Typeface.BOLD), 0, boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return boldText;
    }

    public static SpannableString getBoldText(String value, int colorId) {
        SpannableString boldText = getBoldText(value);
        // colorId is used directly as the color value of the span, over the whole string.
        boldText.setSpan(new ForegroundColorSpan(colorId), 0, boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return boldText;
    }

    public static CharSequence getBoldPluralText(int days, String singular, String plural) {
        SpannableStringBuilder value = new SpannableStringBuilder();
        value.append(getBoldText(String.valueOf(days))).append(" ");
        // Unlike getNumberPluralText, this uses days > 1, so 0 and negative counts take the
        // singular.
        value.append(days > 1 ? plural : singular);
        return value;
    }

    public static String removeAccentString(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String trimEnd(final String value) {
        // Only trailing whitespace is removed; null gives "".
        return value != null ? value.replaceAll("\\s+$", "") : "";
    }

    public static String toLowerCase(final String value) {
        return value == null ? "" : value.toLowerCase();
    }

    public static String toUpperCase(final String value) {
        return value == null ? "" : value.toUpperCase();
    }

    public static String toUpperCase(final char value) {
        return String.valueOf(value).toUpperCase();
    }

    public static String toHexColor(final int colorValue) {
        // The mask drops the alpha byte, so 0xFF336699 gives "#336699".
        return String.format("#%06X", 0xFFFFFF & colorValue);
    }

    public static String getPluralText(double originNumber, String singular, String plural) {
        // Only exactly 1 is singular, so 0.5 takes the plural.
        return originNumber != 1 ? plural : singular;
    }

    public static String getPluralText(int originNumber, String singular, String plural) {
        return originNumber != 1 ? plural : singular;
    }

    public static boolean isPlural(int originNumber) {
        return originNumber != 1;
    }
}
