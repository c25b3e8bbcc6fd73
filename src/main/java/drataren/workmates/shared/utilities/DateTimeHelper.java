/*
 * Static date helpers in four groups: display formatting, day comparisons, calendar field reads,
 * and shifting or truncating dates. Most formatting passes a pattern to DateHelper. Day logic
 * truncates to local midnight with getDateWithoutTime, then counts whole days with getDiffDate.
 * The Calendar work follows the device's default time zone, and many methods return an empty
 * string, null, false or 0 for a null date instead of failing.
 */
package drataren.workmates.shared.utilities;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;

public class DateTimeHelper {
    /**
     * These are fixed millisecond lengths; ONE_DAY_TIME assumes a 24-hour day, and getDiffDate
     * absorbs daylight-saving days by rounding.
     */
    public static final long ONE_MINUTE_TIME = 60 * 1000L;
    public static final long ONE_HOUR_TIME = 60 * ONE_MINUTE_TIME;
    public static final long ONE_DAY_TIME = 24 * ONE_HOUR_TIME;

    //region FORMAT
    public static String format(Date date, String pattern) {
        return DateHelper.INSTANCE.format(date, pattern);
    }

    public static String localeFormat(Locale locale, Date date, String pattern) {
        // Unlike format, this takes the locale explicitly and returns an empty string for a null
        // date.
        return date == null ? "" : new SimpleDateFormat(pattern, locale).format(date);
    }

    public static String toServerFormatWithFraction(Date date) {
        return date == null ? "" : DateHelper.INSTANCE.toServerFormatWithFraction(date);
    }

    public static String formatDateForCalendar(Date date) {
        // Locale.US keeps this output independent of the device locale; a null date gives null,
        // not an empty string.
        return date == null ? null : new SimpleDateFormat(DateHelper.FORMAT_WITHOUT_TIME, Locale.US).format(date);
    }

    public static String getNormalDate(Date date) {
        return format(date, DateHelper.NORMAL_FULL_DATE);
    }

    public static String getMonth(Date date) {
        return format(date, "MMM");
    }

    public static String getMonthName(Date date) {
        return format(date, "MMM");
    }

    public static String getFullMonth(Date date) {
        return format(date, "MMMM");
    }

    public static String getMonthAndYear(Date date) {
        return format(date, "MMM yyyy");
    }

    public static String getFullDay(Date date) {
        return format(date, "EEEE");
    }

    public static String getDayOfMonth(Date date) {
        return format(date, "d");
    }

    public static String getEventDateString(Date date) {
        return format(date, "EEE, MMM dd, h:mm a");
    }

    public static String getOneDayString(Date start, Date end) {
        return format(start, "EEE, MMM dd, h:mm a") + " - " + format(end, "h:mm a");
    }

    public static String getRangeDateString(Date start, Date end) {
        // The same day gives one full date. Different days in one year give "MMM dd" then the full
        // end date. Different years give full dates on both sides.
        if (compareDate(getDateWithoutTime(start), getDateWithoutTime(end)) == 0)
            return format(start, DateHelper.FULL_DATE_PATTERN);
        return format(start, getNumberYear(start) == getNumberYear(end) ? "MMM dd" : DateHelper.FULL_DATE_PATTERN)
                + " - " + format(end, DateHelper.FULL_DATE_PATTERN);
    }

    public static String getOrdinal(int number) {
        // The teens take "th": 11 and 112 end in "th", while 21 gives "st" and 22 gives "nd".
        int mod100 = number % 100;
        if (mod100 >= 11 && mod100 <= 13) return "th";
        switch (number % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    public static String formatDateWithOrdinal(Date date) {
        if (date == null) return "";
        int day = getNumberDay(date);
        // Example: day 2 renders as the month name and a space, then "2nd", then a comma and the
        // year.
        return format(date, "MMMM ") + day + getOrdinal(day) + format(date, ", yyyy");
    }

    public static String getHeaderDateString(Resources resources, Date date, int currentYear) {
        if (date == null) return "";
        if (isToday(date)) return resources.getString(R.string.Today);
        // currentYear is passed in, so the year appears only for dates outside it; unlike
        // getRelativeDate there is no "Yesterday" case.
        return format(date, getNumberYear(date) == currentYear ? "EEEE, MMMM dd" : "EEEE, MMMM dd, yyyy");
    }

    public static String getRelativeDate(Date date) {
        if (date == null) return "";
        if (isToday(date)) return UIHelper.getResString(R.string.Today);
        if (isYesterday(date)) return UIHelper.getResString(R.string.Yesterday);
        return format(date, isInCurrentYear(date) ? "EEEE, MMM dd" : "EEEE, MMM dd, yyyy");
    }

    public static String getElapsedTime(Resources resources, long time) {
        return DateHelper.INSTANCE.getElapsedTime(resources, new Date(time));
    }

    /**
     * Whole years and months from the date until now, e.g. "2 years 3 months"; empty under a month.
     */
    public static String getElapsedMonth(Context context, Date date) {
        if (context == null || date == null) return "";
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        Calendar now = Calendar.getInstance();
        // Counts month boundaries crossed, then drops one if the day of the month has not yet been
        // reached. Example: from the 20th to the 10th three months later gives 3 - 1 = 2.
        int months = (now.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) months--;
        // Dates under a month old, and future dates, give an empty string.
        if (months <= 0) return "";

        // Example: 27 months splits into 2 years and 3 months joined by one space; 12 months gives
        // only the year part.
        int years = months / 12;
        months = months % 12;
        StringBuilder builder = new StringBuilder();
        if (years > 0)
            builder.append(String.format(context.getString(ShareHelper.INSTANCE.isPlural(years) ? R.string.Number_years : R.string.Number_year), years));
        if (months > 0) {
            if (builder.length() > 0) builder.append(" ");
            builder.append(String.format(context.getString(ShareHelper.INSTANCE.isPlural(months) ? R.string.Number_months : R.string.Number_month), months));
        }
        return builder.toString();
    }

    public static List<String> getDayTexts(int firstDayOfWeek) {
        // The returned array is indexed by Calendar day constants, from Sunday at 1 to Saturday at
        // 7.
        String[] names = DateFormatSymbols.getInstance(ShareHelper.INSTANCE.getCurrentLocale()).getShortWeekdays();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Rotates the week to start at firstDayOfWeek: with Monday (2) the indices run 2
            // through 7, then 1, so Sunday comes last.
            result.add(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
        }
        return result;
    }
    //endregion

    //region COMPARE
    public static int compareDate(Date date1, Date date2) {
        return DateHelper.INSTANCE.compare(date1, date2);
    }

    public static boolean isToday(Date date) {
        return date != null && DateHelper.INSTANCE.isSameDay(date, new Date());
    }

    public static boolean isYesterday(Date date) {
        return date != null && DateHelper.INSTANCE.isSameDay(date, addDateByDay(-1));
    }

    public static boolean isTomorrow(Date date) {
        return date != null && DateHelper.INSTANCE.isSameDay(date, addDateByDay(1));
    }

    public static boolean isInCurrentYear(Date date) {
        return date != null && getNumberYear(date) == getNumberYear(new Date());
    }

    /**
     * Within the six days before today (today excluded).
     */
    public static boolean isInLastWeek(Date date) {
        if (date == null) return false;
        // Both sides are midnights, so diff counts calendar days: yesterday is 1, and exactly a
        // week ago is 7 and falls outside.
        long diff = getDiffDate(getDateWithoutTime(date), getTodayMidnight());
        return diff > 0 && diff < 7;
    }

    /**
     * Within the six days after today (today excluded).
     */
    public static boolean isInNextWeek(Date date) {
        if (date == null) return false;
        // The arguments are swapped relative to isInLastWeek so that future dates give a positive
        // diff.
        long diff = getDiffDate(getTodayMidnight(), getDateWithoutTime(date));
        return diff > 0 && diff < 7;
    }

    public static boolean isInRange(Date date, Date start, Date end) {
        // A null bound leaves that side open; both bounds are inclusive.
        return date != null && (start == null || compareDate(date, start) >= 0) && (end == null || compareDate(date, end) <= 0);
    }

    /**
     * Whole days from date1 to date2 (negative when date2 is earlier).
     */
    public static int getDiffDate(Date date1, Date date2) {
        // Shifting both instants to wall-clock time and rounding absorbs 23- or 25-hour days at
        // daylight-saving changes; for example, 23 hours / 24 rounds to 1.
        return Math.round((float) (localTime(date2) - localTime(date1)) / ONE_DAY_TIME);
    }

    public static int getElapsedDay(Date from, Date to) {
        return getDiffDate(getDateWithoutTime(from), getDateWithoutTime(to));
    }
    //endregion

    //region FIELDS
    public static int getNumberDay(Date date) {
        return getField(date, Calendar.DAY_OF_MONTH);
    }

    public static int getNumberMonth(Date date) {
        return getField(date, Calendar.MONTH);
    }

    public static int getNumberYear(Date date) {
        return getField(date, Calendar.YEAR);
    }

    public static int getMinDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
    }

    public static int getMaxDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getLastDayOfWeek(int firstDayOfWeek) {
        // Example: firstDayOfWeek 2 (Monday) gives 7 % 7 + 1 = 1 (Sunday), and 1 (Sunday) gives 7
        // (Saturday).
        return (firstDayOfWeek + 5) % 7 + 1;
    }

    /**
     * A 12-hour hour ("1".."12") with its meridian as the hour of the day (0..23).
     */
    public static Integer getHourByMeridian(String hour, String meridian) {
        // % 12 turns "12" into 0, so 12 AM is hour 0 and 12 PM is hour 12. Any meridian other than
        // PM, ignoring case, counts as AM, and a non-numeric hour throws NumberFormatException.
        int value = Integer.parseInt(hour.trim()) % 12;
        return "PM".equalsIgnoreCase(meridian) ? value + 12 : value;
    }

    public static int getIdByDate() {
        // Folds the current millis into the int range; calls within the same millisecond get the
        // same id.
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }
    //endregion

    //region CONVERT
    public static Date localToUtc(Date date) {
        if (date == null) return null;
        // Moves the instant by the default zone's offset at that instant so its fields read as
        // UTC; utcToLocal adds the offset back.
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static Date utcToLocal(Date date) {
        if (date == null) return null;
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static Date getDateWithoutTime(Date date) {
        if (date == null) return null;
        // Truncation happens in the default zone, so the result is local midnight of that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date removeHourAndMinute(Date date) {
        return getDateWithoutTime(date);
    }

    public static Date getTodayMidnight() {
        return getDateWithoutTime(new Date());
    }

    public static Date todayMidnight() {
        return getTodayMidnight();
    }

    /**
     * The last millisecond of the date's day.
     */
    public static Date getEndDate(Date date) {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        // Next midnight minus one millisecond stays correct on days that are not 24 hours long.
        calendar.setTime(getDateWithoutTime(date));
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Date addDateByDay(int day) {
        return addDateByDay(new Date(), day);
    }

    public static Date addDateByDay(Date date, int day) {
        return add(date, Calendar.DATE, day);
    }

    public static Date addDateByYear(Date date, int year) {
        return add(date, Calendar.YEAR, year);
    }

    public static Date addDateByTime(Date date, int hour, int minute) {
        // Hours, then minutes, each go through Calendar.add, so minute overflow rolls into hours
        // and days.
        Date result = add(date, Calendar.HOUR_OF_DAY, hour);
        return add(result, Calendar.MINUTE, minute);
    }
    //endregion

    //region PRIVATE
    private static Date add(Date date, int field, int amount) {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static int getField(Date date, int field) {
        // A null date reads as 0 for every field.
        if (date == null) return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    private static long localTime(Date date) {
        // Wall-clock millis in the default zone; getDiffDate uses them so that two local midnights
        // differ by whole days.
        return date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
    }
    //endregion
}
