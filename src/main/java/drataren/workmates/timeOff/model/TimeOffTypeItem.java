/*
 * Serializable, change-detectable time-off type with an id, a name, an active flag, a tracking
 * type and a flag for whether time-frame editing is enabled.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.timeOff.model.constant.TrackingType;

public class TimeOffTypeItem extends DetectableChangeEntity implements Serializable {
    public String typeId;
    public String typeName;

    public boolean isActive;
    public TrackingType temporalTrackingType;

    public boolean enableTimeFrameEdit;
}
