/*
 * Display wrapper around a TimeOffTypeItem with current hours and days figures.
 */
package drataren.workmates.timeOff.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

public class TimeOffTypeUIModel extends DetectableChangeEntity {
    public Double currentHours;
    public Double currentDays;

    public TimeOffTypeItem item;

    public TimeOffTypeUIModel(TimeOffTypeItem item) {
        this.item = item;
    }

    /**
     * Hash and equality delegate to item only, so the current figures never affect them. A null
     * item makes both methods throw.
     */
    @Override
    public int hashCode() {
        return item.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        TimeOffTypeUIModel v = (obj instanceof TimeOffTypeUIModel) ? (TimeOffTypeUIModel) obj : null;
        return v != null && item.equals(v.item);
    }
}
