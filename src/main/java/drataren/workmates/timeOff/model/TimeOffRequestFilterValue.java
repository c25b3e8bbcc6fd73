/*
 * Page filter for time-off requests by date range, by status string and by type-id string.
 */
package drataren.workmates.timeOff.model;

import java.util.Date;

import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.utilities.StringHelper;

public class TimeOffRequestFilterValue extends PageFilterValue {

    public Date startDate;
    public Date endDate;

    public String statuses;
    public String typeIds;

    /**
     * The filter counts as a search when any one of the four criteria is set. For example, both
     * dates null and typeIds empty but statuses non-empty gives true.
     */
    @Override
    public boolean isSearch() {
        return startDate != null || endDate != null || !StringHelper.isEmpty(statuses) || !StringHelper.isEmpty(typeIds);
    }

    public TimeOffRequestFilterValue() {
        // Passes null for all four criteria.
        this(null, null, null, null);
    }
    public TimeOffRequestFilterValue(Date startDate, Date endDate, String statuses, String typeIds) {
        this.statuses = statuses;
        this.typeIds = typeIds;
        this.endDate = endDate;
        this.startDate = startDate;
    }
}
