package drataren.workmates.timeOff.model;

import java.io.Serializable;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * An employee out of office today, with the name of the time-off type.
 */
public class TimeOffToday extends DetectableChangeEntity implements Serializable {
    public String employeeId;
    public String timeOffType;
}
