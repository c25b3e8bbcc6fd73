package drataren.android.framework.helper

import android.content.Context
import android.net.Uri
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import java.net.URLEncoder
import java.text.DecimalFormat
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/** Methods used to modify/evaluating a String object
 */
object StringHelper {
    /** Returns a random string (identifier) */
    fun getUniqueId(): String = UUID.randomUUID().toString()

    /** Returns true if the given string is null, empty or with white spaces */
    fun isEmpty(value: String?): Boolean {
        // trim() strips every char up to ' ', so a string holding only spaces, tabs or newlines
        // counts as empty.
        return value == null || value.trim().isEmpty()
    }

    /** Returns true if val1 is same with val2
     */
    fun equals(val1: String?, val2: String?, ignoreCase: Boolean = false): Boolean {
        // A null val1 falls through to val2?.equals(null), which is false for a non-null val2.
        // Only two nulls give true.
        return val1?.equals(val2, ignoreCase) ?: val2?.equals(val1, ignoreCase) ?: true
    }

    /** Parses a numeric string to Int, returns defaultValue if cannot parse  */
    fun parseInt(value: String, defaultValue: Int): Int {
        var result = defaultValue
        try {
            // Non-numeric text or an out-of-range value such as "2147483648" throws, so
            // defaultValue is returned.
            result = value.toInt()
        } catch (ignored: Throwable) {
        }

        return result
    }

    /** Parses a numeric string to Float, returns defaultValue if cannot parse  */
    fun parseFloat(value: String, defaultValue: Float): Float {
        var result = defaultValue
        try {
            result = value.toFloat()
        } catch (ignored: Throwable) {
        }

        return result
    }

    /** Parses a numeric string to long, returns defaultValue if cannot parse  */
    fun parseLong(value: String, defaultValue: Long): Long {
        var result = defaultValue
        try {
            result = value.toLong()
        } catch (ignored: Throwable) {
        }

        return result
    }

    /** Parses a string to boolean, returns defaultValue if cannot parse  */
    fun parseBoolean(value: String?, defaultValue: Boolean): Boolean {
        var result = defaultValue
        try {
            // Gives true for "true" and false for "false", in any case. Null or any other text gives
            // defaultValue.
            result = value?.lowercase(Locale.US)?.toBooleanStrictOrNull() ?: defaultValue
        } catch (ignored: Throwable) {
        }

        return result
    }

    /** Returns true if the string is a valid email format  */
    fun isEmailValid(email: String?): Boolean {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /** Returns "true" if the phone number is in valid format
     */
    fun isValidPhone(phone: String?): Boolean {
        return phone != null && Patterns.PHONE.matcher(phone).matches()
    }

    /** Returns the URL-encoded UTF-8 string from the given string  */
    fun encodeUTF8(value: String): String {
        return URLEncoder.encode(value, "utf-8")
    }

    /** Returns true if val1 is less than val2, case insensitive  */
    fun lessThan(val1: String?, val2: String?): Boolean {
        return compare(val1, val2) < 0
    }

    /** Compares two strings with case insensitive.
     * val1 is equal to val2 if both are null
     * val1 is greater than val2 if val1 is not null and val2 is null
     */
    fun compare(val1: String?, val2: String?): Int {
        if (val1 == null) {
            // Null sorts before any non-null string.
            return if (val2 == null) 0 else -1
        } else if (val2 == null) {
            return 1
        }

        return val1.compareTo(val2, ignoreCase = true)
    }

    /** Compares two chars with case insensitive.
     * val1 is equal to val2 if both are null
     * val1 is greater than val2 if val1 is not null and val2 is null
     */
    fun compare(val1: Char?, val2: Char?): Int {
        if (val1 == null) {
            return if (val2 == null) 0 else -1
        } else if (val2 == null) {
            return 1
        }

        // Both chars are lowercased first, so 'A' and 'a' compare equal.
        return Character.toLowerCase(val1).compareTo(Character.toLowerCase(val2))
    }

    fun toLowerCase(value: String?): String? {
        // A fixed Locale.US keeps the result the same whatever the device locale is.
        return value?.lowercase(Locale.US)
    }

    /** Converts the given collection to a single string with separator
     * e.g. ['a', 'b', 'c'] with separator ', ' ==> "a, b, c"
     */
    fun join(collection: Collection<String>, separator: String): String {
        val builder = StringBuilder()
        for ((i, item) in collection.withIndex()) {
            // The separator goes only between items, so an empty collection gives "".
            if (i > 0) builder.append(separator)
            builder.append(item)
        }

        return builder.toString()
    }

    fun getDisplayUrl(url: String?): String? {
        if (isEmpty(url)) return url

        // The URL is decoded first so an encoded URL still yields its host. Without a host, for
        // example with no scheme, the original url is returned.
        val uri = Uri.parse(Uri.decode(url!!))
        return if (!isEmpty(uri.host)) uri.host else url
    }

    /// Gets the file extension of the specified text file name
    fun getFileExtension(fileName: String?): String? {
        val dotPos = fileName?.lastIndexOf('.') ?: -1
        // "Photo.JPG" gives "jpg". No dot or a null name gives "", and a trailing dot also gives
        // "".
        return if (dotPos < 0) "" else toLowerCase(fileName?.substring(dotPos + 1))
    }

    /// Determines whether the specified string has special illegal characters
    fun hasSpecialChar(value: String?): Boolean {
        // Anything other than ASCII letters, digits and space counts, so "_" or "é" returns true.
        return value != null && Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE).matcher(value).find()
    }

    /// Determines whether the end of this string instance matches the specified string, ignore case
    fun isEndWith(text: String?, suffix: String?): Boolean {
        if (text != null && suffix != null && text.endsWith(suffix, ignoreCase = true))
            return true

        return false
    }

    /// Gets the uri of a raw resource
    fun getRawUri(context: Context, rawId: Int): Uri {
        return Uri.parse("android.resource://" + context.packageName + "/" + rawId)
    }

    /// Returns a value indicating whether the specified substring occurs within this string, ignore case
    fun contains(text: String?, value: String?): Boolean {
        if (text != null && value != null && text.contains(value, ignoreCase = true))
            return true

        return false
    }

    /// Formats the specified string as HTML
    fun formatHtml(html: String?): Spanned? {
        if (html == null) return null

        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
    }

    /// Indicates whether the specified Unicode character is categorized as a letter or not.
    fun isLetter(value: Char): Boolean {
        return Character.isLetter(value)
    }

    fun getDoubleStr(value: Double?): String? {
        if (value == null) return null

        // At most one decimal, with HALF_EVEN rounding and the default locale's separator: 2.25
        // gives "2.2" and 3.0 gives "3".
        val df = DecimalFormat("#.#")
        return df.format(value)
    }

    /// Convert color to hex color
    fun toHexColor(color: Int): String {
        // The mask drops the alpha byte, so 0xFF336699 gives "#336699".
        return String.format("#%06X", 0xFFFFFF and color)
    }

    /// Gets CSV string of image crop in form "2358,338,2988,968"
    fun getImageCropCsv(l: Int, t: Int, r: Int, b: Int): String {
        return String.format("%d,%d,%d,%d", l, t, r, b)
    }

    /// Parses Image Crop csv string to a rect
    fun parseCropCsv(csv: String): IntArray {
        val rect = IntArray(4)
        val infos = csv.split(',')
        // With fewer than four fields the result stays all zeros, and extra fields are ignored.
        // Values are parsed as float and truncated, so "2.9" gives 2.
        if (infos.size > 3) {
            rect[0] = StringHelper.parseFloat(infos[0], 0f).toInt()
            rect[1] = StringHelper.parseFloat(infos[1], 0f).toInt()
            rect[2] = StringHelper.parseFloat(infos[2], 0f).toInt()
            rect[3] = StringHelper.parseFloat(infos[3], 0f).toInt()
        }
        return rect
    }

    fun  getForegroundText(text: String, color: Int): SpannableString {
        val span = SpannableString(text)
        // The span covers the whole text. EXCLUSIVE_EXCLUSIVE leaves text inserted at either end
        // uncolored.
        span.setSpan(ForegroundColorSpan(color), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return span
    }

    /// Gets zero or one decimal points
    fun getDecimalString(value: Double?): String? {
        return if (value == null) null else DecimalFormat("#.#").format(value)
    }

    // Escapes HTML special characters
    fun escapeString(text: String): String {
        // "&" must be replaced first, or the "&" in the entities added later would become "&amp;".
        return text.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    // List Characters that need to escape
    fun replaceRegexCharacters(text: String): String {
        val patternString = "([\\\\^$.?*+()\\[\\]{}])"
        // Prefixes each listed metacharacter with a backslash, so "a.b" becomes a\.b.
        return text.replace(patternString.toRegex(), "\\\\$1")
    }
}
