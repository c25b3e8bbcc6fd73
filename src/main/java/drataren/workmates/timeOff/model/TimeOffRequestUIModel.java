/*
 * Display wrapper around a TimeOffRequestItem with a type label and an optional request count.
 */
package drataren.workmates.timeOff.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

public class TimeOffRequestUIModel extends DetectableChangeEntity {
    public final TimeOffRequestItem item;
    public final String timeOffType;

    public Integer totalRequest;

    /**
     * Equality and hash come from the wrapped item alone, so wrappers with different labels or
     * counts compare equal. item must be non-null, or both methods throw.
     */
    @Override
    public boolean equals(Object obj) {
        TimeOffRequestUIModel v = (obj instanceof TimeOffRequestUIModel) ?(TimeOffRequestUIModel)obj: null;
        return v != null && item.equals(v.item);
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    public TimeOffRequestUIModel(String type, TimeOffRequestItem item) {
        this.item = item;
        this.timeOffType = type;
    }
}
