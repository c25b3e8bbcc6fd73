/*
 * Treats null and any date at or before the epoch as minimal, and picks the later of two dates
 * with null as lowest.
 */
package drataren.android.utils.helper;

import java.util.Date;

public final class DateHelper {

    public static final Date MIN = new Date(0L);

    public static final Date MAX = new Date(Long.MAX_VALUE);


    public static boolean isMin(Date date) {
        return date == null || !date.after(MIN);
    }

    /**
     * A tie returns otherDate; two nulls give MIN.
     */
    public static Date max(Date maxDate, Date otherDate) {
        final Date max = maxDate == null || otherDate != null && !maxDate.after(otherDate)
                ? otherDate
                : maxDate;

        return max == null ? MIN : max;
    }
}
