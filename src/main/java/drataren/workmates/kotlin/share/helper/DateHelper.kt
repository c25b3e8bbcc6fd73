/*
 * Formats, compares and shifts java.util.Date values and millisecond timestamps for display.
 * Calendar work uses the default time zone. Each formatter is a new SimpleDateFormat from
 * getFormat, built in the locale ShareHelper reports. Most formatting methods return an empty
 * string for a null date instead of throwing. The relative "ago" text combines DateTimeHelper's
 * today, yesterday and last-week checks with string resources. The object holds only constants, so
 * its methods can be called in any order.
 */
package drataren.workmates.kotlin.share.helper

import android.content.res.Resources
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper.isPlural
import drataren.workmates.shared.utilities.DateTimeHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

object DateHelper {
    const val FULL_DATE_PATTERN = "MMM dd, yyyy"
    const val NORMAL_FULL_DATE = "MM/dd/yyyy"
    /**
     * Durations in milliseconds as Int; ONE_DAY is 1440 minutes, 86,400,000 ms, which still fits
     * in an Int, and callers widen them to Long before dividing a Long difference.
     */
    const val ONE_HOUR = 1000 * 60 * 60
    const val ONE_MINUTE = 1000 * 60
    const val ONE_DAY = 1000 * 60 * 1440
    const val FORMAT_WITHOUT_TIME = "yyyy-MM-dd"
    /**
     * The quoted 'Z' is printed as a literal letter; getFormat sets no time zone, so the fields
     * come out in the device's default zone.
     */
    const val FORMAT_WITH_FRACTION = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    const val FORMAT_WITHOUT_FRACTION = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    fun getIso8601StringDate(): String = "yyyy-MM-dd'T'HH:mm:ss"

    fun format(date: Date?, format: String): String {
        return if (date == null) "" else getFormat(format).format(date)
    }

    fun toUTC(date: Date): Date {
        val utcTime = date.time
        val cal = Calendar.getInstance()
        val timeZone = cal.timeZone
        // Moves the instant back by the zone's standard offset, and also by the daylight amount
        // when the shifted instant falls in daylight time; for a +2h zone outside daylight time
        // the result is two hours earlier.
        var msFromEpochGmt = utcTime - timeZone.rawOffset
        //daylight savings
        if (timeZone.inDaylightTime(Date(msFromEpochGmt))) {
            msFromEpochGmt -= timeZone.dstSavings
        }
        return Date(msFromEpochGmt)
    }

    fun getDayString(date: Date?): String {
        return if (date == null) "" else getFormat("E").format(date)
    }

    fun normalFormat(date: Date?): String {
        return if (date == null) "" else getFormat(NORMAL_FULL_DATE).format(date)
    }

    fun max(val1: Date?, val2: Date): Date {
        // Returns val2 when val1 is null or earlier than val2, otherwise val1, so the result is the
        // later of the two dates.
        return if (val1 == null || val1.before(val2)) val2 else val1
    }

    /**
     * Reads date2's year, month and day in the default zone and delegates, so both dates are
     * compared as local calendar days, not as 24-hour spans.
     */
    fun isSameDay(date1: Date, date2: Date): Boolean {
        val date2Calendar = Calendar.getInstance()
        date2Calendar.time = date2

        return isSameDay(date1, date2Calendar[Calendar.YEAR],
                date2Calendar[Calendar.MONTH], date2Calendar[Calendar.DAY_OF_MONTH])
    }

    /**
     * month is Calendar's zero-based month (0 is January), since it is compared against
     * Calendar.MONTH directly.
     */
    fun isSameDay(date1: Date, year: Int, month: Int, dayOfMonth: Int): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = date1

        return calendar[Calendar.YEAR] == year && calendar[Calendar.MONTH] == month
                && calendar[Calendar.DAY_OF_MONTH] == dayOfMonth
    }

    fun getMonthString(date: Date?): String {
        return if (date == null) ""
        else getFormat("MMMM dd").format(date)
    }

    /**
     * Returns local clock time as fractional hours, ignoring seconds: 14:30 gives 14.5; noneValue
     * is used only for a null date.
     */
    fun getTotalHourOfDay(date: Date?, noneValue: Double): Double {
        if (date == null) return noneValue
        val calendar = Calendar.getInstance()
        calendar.time = date
        val minute = calendar[Calendar.MINUTE].toDouble()
        return (calendar[Calendar.HOUR_OF_DAY] + minute / 60).toDouble()
    }

    fun getMonthYearString(date: Date?, showYear: Boolean): String {
        return format(date, if (showYear) "MMM yyyy" else "MMM")
    }

    /**
     * A null val1 with a non-null val2 counts as earlier, while a null val2 always yields false,
     * even when val1 is also null.
     */
    fun before(val1: Date?, val2: Date?): Boolean {
        if (val2 == null) return false
        return val1?.before(val2) ?: true
    }

    fun getPublishTime(date: Date?): String {
        val publishDate = StringBuilder("")
        if (DateTimeHelper.isToday(date)) {
            publishDate.append(DateTimeHelper.format(date, "hh:mm a"))
        } else {
            publishDate.append(DateTimeHelper.format(date, "MMM dd, yyyy hh:mm a"))
        }
        return publishDate.toString()
    }

    fun getFullDateString(date: Date?): String {
        return format(date, FULL_DATE_PATTERN)
    }

    /**
     * Rounds to the nearest minute, so 1.5 gives 90; NaN makes roundToInt throw.
     */
    fun hourToMinute(hour: Double): Int {
        return (hour * 60).roundToInt()
    }

    /**
     * Splits the fractional hour into clock fields on today's date: 9.75 gives hour 9 and minute
     * 45, shown as "9:45" or "09:45 AM"; the minute is truncated, so 9.999 yields 9:59.
     */
    fun getTimeString(hour: Double, is24Format: Boolean): String {
        val wholeHour = hour.toInt()
        val minute = ((hour - wholeHour) * 60).toLong()
        val formatPattern = if (is24Format) "H:mm" else "hh:mm a"
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar[Calendar.MINUTE] = minute.toInt()
        calendar[Calendar.HOUR_OF_DAY] = wholeHour
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        return getFormat(formatPattern).format(calendar.time)
    }

    fun shortDateString(date: Date?): String {
        return if (date == null) "" else format(date, "MM/dd/yy")
    }

    /**
     * month is zero-based and Calendar is lenient by default, so out-of-range values roll over,
     * such as day 32 moving into the next month; seconds and milliseconds are cleared so equal
     * inputs give equal Dates.
     */
    fun toDate(year: Int, month: Int, dayOfMonth: Int, hour: Int, minute: Int): Date {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        return calendar.time
    }

    fun getHour(date: Date?): Int {
        return if (date == null) 0
        else {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.HOUR_OF_DAY]
        }
    }

    fun getMinute(date: Date?): Int {
        return if (date == null) 0
        else {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.MINUTE]
        }
    }

    fun setTimeToDate(date: Date?, hour: Int, minutes: Int): Date? {
        if (date == null) return null
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minutes
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        return calendar.time
    }

    /**
     * Orders nulls before any non-null date and treats two nulls as equal, so it can back a sort
     * with missing dates.
     */
    fun compare(val1: Date?, val2: Date?): Int {
        if (val1 == null && val2 == null) return 0
        if (val1 == null) return -1
        return if (val2 == null) 1 else val1.compareTo(val2)
    }

    /**
     * Negative durations clamp to 0; integer division truncates, so 90,000 ms gives 1.
     */
    fun millisecondToMinute(value: Long): Int {
        return if (value < 0) 0 else (value / ONE_MINUTE).toInt()
    }

    fun fullDateTimeStr(resources: Resources, date: Date?): String {
        return if (date == null) ""
        else String.format(resources.getString(R.string.day_week_at_time),
                format(date, FULL_DATE_PATTERN), format(date, "hh:mm aa"))
    }

    /**
     * The checks run in order today, yesterday, last week, older, so a date from today never
     * reaches the weekday form, and older dates get the full date.
     */
    fun getElapsedTime(resources: Resources, date: Date?): String? {
        if (date == null) return null
        val publishDate = StringBuilder("")
        if (DateTimeHelper.isToday(date)) {
            // Hours are tested before minutes: a 90-minute gap gives hours = 1 and the hour
            // template, 45 minutes uses the minute template, and under a minute, or a time later
            // today with a negative difference, falls through to Just_now.
            val timeDiff = System.currentTimeMillis() - date.time
            val hours = timeDiff / ONE_HOUR.toLong()
            val minutes = timeDiff / ONE_MINUTE.toLong()
            when {
                hours > 0 -> {
                    val template = if (isPlural(hours)) R.string.number_hrs_ago else R.string.number_hr_ago
                    publishDate.append(String.format(resources.getString(template), hours))
                }
                minutes > 0 -> {
                    val template = if (isPlural(minutes)) R.string.number_mins_ago else R.string.number_min_ago
                    publishDate.append(String.format(resources.getString(template), minutes))
                }
                else -> {
                    publishDate.append(resources.getString(R.string.Just_now))
                }
            }
        } else if (DateTimeHelper.isYesterday(date)) {
            publishDate.append(String.format(resources.getString(R.string.Yesterday_at), format(date, "hh:mm a")))
        } else if (DateTimeHelper.isInLastWeek(date)) {
            publishDate.append(String.format(resources.getString(R.string.day_week_at_time),
                    DateTimeHelper.format(date, "EEEE"),
                    DateTimeHelper.format(date, "hh:mm a")))
        } else {
            publishDate.append(String.format(resources.getString(R.string.day_week_at_time),
                    DateTimeHelper.format(date, FULL_DATE_PATTERN),
                    DateTimeHelper.format(date, "hh:mm a")))
        }
        return publishDate.toString()
    }

    /**
     * Treats minutes as minutes after midnight and returns only the AM/PM marker; lenient rollover
     * turns 780 into 13:00, giving PM, while 0 to 719 give AM.
     */
    fun getOrdinalString(minutes: Int?): String {
        return if (minutes == null) ""
        else {
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = minutes
            calendar[Calendar.MILLISECOND] = 0
            calendar[Calendar.SECOND] = 0
            getFormat("a").format(calendar.time)
        }
    }

    fun toServerFormatWithFraction(date: Date): String {
        return getFormat(FORMAT_WITH_FRACTION)
                .format(date)
    }

    fun minuteToHour(value: Double?): Double? {
        return if (value == null) null
        else value / 60
    }

    fun addMilliSecond(time: Long, millisecond: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.add(Calendar.MILLISECOND, millisecond)
        return calendar.timeInMillis
    }

    fun maxTime(val1: Long, val2: Long): Long {
        return if (val1 > val2) val1 else val2
    }


    /**
     * Calendar.add on DATE keeps the local wall-clock time, so across a daylight-saving change one
     * day may add 23 or 25 hours rather than ONE_DAY.
     */
    fun addDayTime(time: Long, day: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.add(Calendar.DATE, day)
        return calendar.timeInMillis
    }

    /**
     * Calendar.add clamps to the end of shorter months, so one month after the 31st lands on that
     * month's last day.
     */
    fun addMonthTime(time: Long, month: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.add(Calendar.MONTH, month)
        return calendar.timeInMillis
    }

    /**
     * Creates a formatter for the pattern in the current locale
     */
    private fun getFormat(value: String): SimpleDateFormat {
        // A new formatter per call means no SimpleDateFormat, which holds mutable state, is shared
        // between calls or threads.
        return SimpleDateFormat(value, ShareHelper.getCurrentLocale())
    }
}
