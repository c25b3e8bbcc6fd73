/*
 * UI state for editing a calendar leave event. It keeps the original event and schedule set beside
 * an editing set, and isDirty compares them once syncing has finished.
 */
package drataren.workmates.social.models.item;

import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.shared.model.UIModel;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class ScheduleEventUIModel extends UIModel<CalendarLeaveEvent> {

    public ScheduleEventUIModel(CalendarLeaveEvent entity) {
        super(entity);
    }

    public CalendarLeaveEvent originalEvent;
    /**
     * Until this becomes true, isDirty returns false whatever has been edited.
     */
    public Boolean syncEventComplete = false;
    public LeaveStatusType leaveStatusType;
    /**
     * Both sets start empty and therefore equal, so nothing counts as changed until one of them is
     * replaced.
     */
    public ImmutableSet<CalendarLeaveEvent> originalScheduleEvents = new ImmutableSet<>(new CalendarLeaveEvent[0]);
    public ImmutableSet<CalendarLeaveEvent> editingScheduleEvents = new ImmutableSet<>(new CalendarLeaveEvent[0]);

    public boolean isDirty() {
        // Dirty when the editing set differs from the original set, or when the inherited entity
        // exists and its range differs from originalEvent. A null entity skips the range check.
        if (syncEventComplete &&
                (
                        !CollectionHelper.isImmutableSetEquals(originalScheduleEvents, editingScheduleEvents) ||
                                (entity != null && !entity.rangeEqual(originalEvent))
                )
        ) {
            return true;
        }
        return false;
    }
}
