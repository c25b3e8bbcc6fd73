/*
 * Turns each event set emitted by CalendarStore.calendarSource into a flat list of day rows. Every
 * event gets one CalendarEventUIModel per day, starting today or at its later start and running
 * through its end, capped five years ahead. Each emission rebuilds the whole list from scratch.
 */
package drataren.workmates.calendar.store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.Observable;
import rx.functions.Func1;

public class CalendarUISource  {
    /**
     * The store is looked up once, when this source is created; if the factory returns none,
     * dataSource returns null.
     */
    private final CalendarStore _calendarStore = StoreFactory.get(CalendarStore.class);

    public Observable<Collection<CalendarEventUIModel>> dataSource(String loginUserId, String userId, final boolean isLoginUser) {
        if (_calendarStore == null) {
            return null;
        }

        return _calendarStore.calendarSource(loginUserId, userId, isLoginUser).map(new Func1<ImmutableSet<CalendarEvent>, Collection<CalendarEventUIModel>>() {
            @Override
            public Collection<CalendarEventUIModel> call(ImmutableSet<CalendarEvent> calendarEvents) {
                final Collection<CalendarEventUIModel> newUICalendarEvents = new ArrayList<>();
                // Both bounds sit at midnight, so the day arithmetic below compares whole days.
                final Date nowDate = DateTimeHelper.getDateWithoutTime(new Date());
                final Date maxDate = DateTimeHelper.addDateByYear(nowDate, 5);
                for (CalendarEvent calendarEvent : calendarEvents) {
                    if (calendarEvent == null || calendarEvent.eventType == null) {
                        continue;
                    }

                    Date beginDate = null;
                    Date endDate = null;

                    // Start and end come from different fields for each type. Birthdays and
                    // anniversaries have no end, so each becomes a one-day event.
                    if (calendarEvent.eventType == EventType.Birthday || calendarEvent.eventType == EventType.Anniversary) {
                        beginDate = calendarEvent.date;
                    } else if (calendarEvent.eventType == EventType.LeaveStatusEvent) {
                        beginDate = calendarEvent.leavingOn;
                        endDate = calendarEvent.returningOn;
                    } else if (calendarEvent.eventType == EventType.CompanyEvent) {
                        // Company event dates are converted from UTC to local time before being
                        // cut to a day.
                        beginDate = calendarEvent.eventDateRange != null ? DateTimeHelper.utcToLocal(calendarEvent.eventDateRange.from) : null;
                        endDate = calendarEvent.eventDateRange != null ? DateTimeHelper.utcToLocal(calendarEvent.eventDateRange.to) : null;
                    }

                    if (beginDate == null) {
                        continue;
                    }
                    beginDate = DateTimeHelper.getDateWithoutTime(beginDate);

                    final Date beginEvent;
                    // Days already past are not produced: when the event started earlier, the
                    // first row is today.
                    if (beginDate.compareTo(nowDate) > 0) {
                        beginEvent = new Date(beginDate.getTime());
                    } else {
                        beginEvent = new Date(nowDate.getTime());
                    }

                    final Date endEvent;
                    if (endDate != null) {
                        endEvent = DateTimeHelper.getDateWithoutTime(endDate);
                    } else {
                        endEvent = new Date(beginDate.getTime());
                    }

                    // Numbering stays relative to the real start. For example, take an event that
                    // started 3 days ago and ends 2 days from now. currentDay is 3 and totalDays
                    // is 6, so the rows for today, tomorrow and the day after get days 4, 5 and 6.
                    // The last row is marked isLastDay, and none is marked isFirstDay.
                    int currentDay = (int) Math.round((double) (beginEvent.getTime() - beginDate.getTime()) / DateTimeHelper.ONE_DAY_TIME);
                    final int totalDays = (int) Math.round((double) (endEvent.getTime() - beginDate.getTime()) / DateTimeHelper.ONE_DAY_TIME) + 1;
                    // Nothing is emitted for an event that ended before today, and no row lies
                    // more than five years past today.
                    while (endEvent.compareTo(beginEvent) >= 0 && maxDate.compareTo(beginEvent) >= 0) {
                        final boolean isFirstDay = currentDay == 0;
                        // A copy is stored because beginEvent is advanced in place below.
                        final CalendarEventUIModel calendarEventUIModel = new CalendarEventUIModel(new Date(beginEvent.getTime()), calendarEvent);
                        calendarEventUIModel.day = ++currentDay;
                        calendarEventUIModel.totalDays = totalDays;
                        calendarEventUIModel.isFirstDay = isFirstDay;
                        calendarEventUIModel.isLastDay = currentDay == totalDays;
                        newUICalendarEvents.add(calendarEventUIModel);

                        // Calendar.add moves forward one calendar day, keeping the time at
                        // midnight across daylight-saving changes.
                        final Calendar nextDay = Calendar.getInstance();
                        nextDay.setTime(beginEvent);
                        nextDay.add(Calendar.DATE, 1);
                        beginEvent.setTime(nextDay.getTimeInMillis());
                    }
                }
                return newUICalendarEvents;
            }
        });

    }
}
