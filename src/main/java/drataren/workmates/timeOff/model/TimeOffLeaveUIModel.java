/*
 * Immutable holder pairing a list of DateModel ranges with a collection of WeekUIModel rows.
 */
package drataren.workmates.timeOff.model;

import java.util.Collection;
import java.util.List;

public class TimeOffLeaveUIModel {
    public final List<DateModel> dates;
    public final Collection<WeekUIModel> items;

    public TimeOffLeaveUIModel(List<DateModel> dates, Collection<WeekUIModel> items) {

        this.dates = dates;
        this.items = items;
    }
}
