/*
 * Holds detection state for one list: the main data set with its last date and hasMore flag, plus
 * transient search state. hasChanged returns false when mainData is null and otherwise defers to
 * the ImmutableSet.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;
import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;

public class DetectState<T> implements Serializable {
    /**
     * Transient fields are not serialized, so after deserialization they come back as 0, false or
     * null; initializers such as hasSearchMore = true do not run then.
     */
    public transient long code;
    public transient boolean hasSearchMore = true;
    public transient Date lastSearchDate;
    public Date lastDate;
    public boolean hasMore = true;
    public ImmutableSet<T> mainData;
    public transient ImmutableSet<T> searchData;

    public boolean hasChanged(Date compareDate) {
        return this.mainData != null && this.mainData.hasChanged(compareDate);
    }
}
