/*
 * Holds the job list filters: search text, a status and a creation date range. isSearch tells
 * whether any of them is active.
 */
package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.utilities.StringHelper;

public class JobFilterValue extends PageFilterValue {
    public Date start;
    public Date end;
    public String search;
    public String status;

    public JobFilterValue() {
        this(null, null, null, null);
    }

    public JobFilterValue(String search, String status, Date start, Date end) {

        this.end = end;
        this.start = start;
        this.search = search;
        this.status = status;
        // Stamps code with the current epoch milliseconds on every construction.
        this.code = new Date().getTime();
    }

    @Override
    public boolean isSearch() {
        // The date range counts only when start and end are both set.
        return (start != null && end != null) || !StringHelper.isEmpty(search) || !StringHelper.isEmpty(status);
    }
}
