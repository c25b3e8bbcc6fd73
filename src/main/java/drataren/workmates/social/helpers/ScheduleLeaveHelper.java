/*
 * Handles date-range logic for leave events and builds the warning text shown when a new leave
 * clashes with existing ones. resolveConflictScheduledLeave uses isOngoingLeave, updateEndDate and
 * getOverlappingLeaves to cut an ongoing leave short and drop every existing leave the new one
 * overlaps, changing the caller's list and events in place. Start and end dates are both inclusive
 * in every range check. The message builders fetch localized strings and let LocalizeHelper insert
 * a colored leave-status label, plus two formatted dates in the ongoing case.
 */
package drataren.workmates.social.helpers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import drataren.android.framework.function.IFunction1;
import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class ScheduleLeaveHelper {

    /**
     * Only the first list entry is treated as the possibly ongoing leave. Example: an ongoing
     * leave runs from day 1 to day 10 and the new leave starts on day 5. Its end becomes day 4, it
     * moves to the front, and it no longer overlaps, so it survives the final removal. If the new
     * leave starts on day 1, the end clamps to day 1 and the leave is not put back.
     */
    public static void resolveConflictScheduledLeave(CalendarLeaveEvent leaveRequired, List<CalendarLeaveEvent> currentLeaves) {
        if (CollectionHelper.isEmpty(currentLeaves))
            return;

        CalendarLeaveEvent ongoingLeave = currentLeaves.get(0);
        if (isOngoingLeave(ongoingLeave) && leaveRequired.leavingOn != null && _isDateInsideRange(leaveRequired.leavingOn, ongoingLeave)){
            CalendarLeaveEvent temp = updateEndDate(ongoingLeave, leaveRequired.leavingOn);
            currentLeaves.remove(temp);
            // Re-inserts the shortened leave unless it collapsed to a single day starting on the
            // new leave's start date, which would still clash.
            if (temp.leavingOn.compareTo(temp.returningOn) < 0 || temp.leavingOn.compareTo(leaveRequired.leavingOn) != 0) {
                currentLeaves.add(0, temp);
            }
        }

        currentLeaves.removeAll(getOverlappingLeaves(leaveRequired, currentLeaves));
    }

    /**
     * A leave counts when the new leave's start lies inside it or when the two full ranges
     * intersect. The second test catches a new leave that starts earlier but runs into an existing
     * one.
     */
    public static List<CalendarLeaveEvent> getOverlappingLeaves(CalendarLeaveEvent leaveRequired, Iterable<CalendarLeaveEvent> currentLeaves) {
        List<CalendarLeaveEvent> overlappedList = new ArrayList<>();
        for (CalendarLeaveEvent l: currentLeaves) {
            if (l.leavingOn != null && _isDateInsideRange(leaveRequired.leavingOn, l))
                overlappedList.add(l);
            else if(_isRangeOverlapped(leaveRequired, l))
                overlappedList.add(l);
        }

        // Both tests require a non-null leavingOn, so every kept entry has one and the ascending
        // start-date sort cannot meet null.
        Collections.sort(overlappedList, new Comparator<CalendarLeaveEvent>() {
            @Override
            public int compare(CalendarLeaveEvent lhs, CalendarLeaveEvent rhs) {
                return lhs.leavingOn.compareTo(rhs.leavingOn);
            }
        });

        return overlappedList;
    }

    public static boolean isOngoingLeave(CalendarLeaveEvent e) {
        // The range test is inclusive on both ends and uses today's midnight rather than the
        // current time.
        return e != null && !e.isEmpty() && _isDateInsideRange(DateTimeHelper.todayMidnight(), e);
    }

    public static boolean hasOnGoingLeave(Iterable<CalendarLeaveEvent> currentLeaves) {
        if (drataren.android.utils.helper.CollectionHelper.isEmpty(currentLeaves))
            return false;

        for (CalendarLeaveEvent l: currentLeaves) {
            if (ScheduleLeaveHelper.isOngoingLeave(l))
                return true;
        }

        return false;
    }

    /**
     * Changes and returns the same event. The end becomes the day before clickedDate, keeping its
     * time of day, but never earlier than the start. If either date is null, the event is left as
     * is.
     */
    public static CalendarLeaveEvent updateEndDate(CalendarLeaveEvent leave, Date clickedDate) {
        if (leave.returningOn != null && leave.leavingOn != null) {
            Calendar calDate = Calendar.getInstance();
            calDate.setTime(clickedDate);
            calDate.add(Calendar.DATE, -1);
            leave.returningOn = calDate.getTime();
            if (leave.returningOn.before(leave.leavingOn)){
                leave.returningOn = leave.leavingOn;
            }
        }
        return leave;
    }

    private static boolean _isRangeOverlapped(CalendarLeaveEvent leave1, CalendarLeaveEvent leave2) {
        // Inclusive interval test: ranges 1–5 and 5–8 overlap because 1 <= 8 and 5 >= 5. Any null
        // date means no overlap.
        return (leave1.leavingOn != null && leave1.returningOn != null &&
                leave2.leavingOn != null && leave2.returningOn != null &&
                leave1.leavingOn.compareTo(leave2.returningOn) <= 0 &&
                leave1.returningOn.compareTo(leave2.leavingOn) >= 0);
    }

    private static boolean _isDateInsideRange(Date date, CalendarLeaveEvent range) {
        return date.compareTo(range.leavingOn) >= 0 && date.compareTo(range.returningOn) <= 0;
    }

    public static CharSequence getChangeCurrentStatusWarningMsg(Context context, final LeaveStatusType leaveStatusType){
        final String leaveStatusStr = SocialItemUIHelper.getLeaveStatusText(context, leaveStatusType);
                return LocalizeHelper.INSTANCE.formatStr(context.getString(R.string.You_re_currently_on_leave_would_you_like), new IFunction1<String, CharSequence>() {
                    @Override
                    public CharSequence call(String s) {
                        return SocialItemUIHelper.getLeaveDisplayConfig(leaveStatusType).getColorStatusStr(leaveStatusStr);
                    }
                });

    }

    public static CharSequence getOverlapOngoingLeaveMsg(Context context, final LeaveStatusType leaveStatusType, final Date futureDate, final Date newEndDate){
        final SimpleDateFormat formatter = new SimpleDateFormat("MMM dd", Locale.US);
        final String leaveStatusStr = SocialItemUIHelper.getLeaveStatusText(context, leaveStatusType);
        return LocalizeHelper.INSTANCE.formatStr(context.getString(R.string.name_is_scheduled_for_name_Change_it_s_end_date_to_date), new IFunction1<String, CharSequence>() {
            // The counter ties each returned value to call order: the first call gets futureDate,
            // the second the colored status, and every later call newEndDate.
            int index = -1;
            @Override
            public CharSequence call(String s) {
                index++;
                if (index == 0)
                    return formatter.format(futureDate);
                else if(index == 1)
                    return SocialItemUIHelper.getLeaveDisplayConfig(leaveStatusType).getColorStatusStr(leaveStatusStr);
                return formatter.format(newEndDate);
            }
        });
    }

    public static CharSequence getOverlapFutureLeaveMsg(Context context, final boolean multipleDays, final LeaveStatusType leaveStatusType){
        String youveSelectedDatesScheduled = context.getString(R.string.You_ve_selected_dates_scheduled);

        if (multipleDays){
            // A multi-date selection uses the plain message with no inserted status.
            return LocalizeHelper.INSTANCE.format(youveSelectedDatesScheduled, null);
        }

        final String strStatus = SocialItemUIHelper.getLeaveStatusText(context, leaveStatusType);

        IFunction1<String, CharSequence> function1 = new IFunction1<String, CharSequence>() {
            @Override
            public CharSequence call(String s) {
                return SocialItemUIHelper.getLeaveDisplayConfig(leaveStatusType).getColorStatusStr(strStatus);
            }
        };

        String youveSelectedDate = context.getString(R.string.You_ve_selected_a_date_scheduled);
        return LocalizeHelper.INSTANCE.formatStr(youveSelectedDate, function1);
    }
}
