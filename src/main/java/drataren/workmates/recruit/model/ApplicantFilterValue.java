/*
 * Holds the applicant list filters: search text, a status, and two date ranges, one for
 * application time and one for update time. isSearch reports whether any of them is active.
 */
package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.utilities.StringHelper;

public class ApplicantFilterValue extends PageFilterValue {
    public Date applyStart;
    public Date applyEnd;
    public Date updateStart;
    public Date updateEnd;
    public String search;
    public String status;

    public ApplicantFilterValue() {
        this(null, null, null, null, null, null);
    }

    public ApplicantFilterValue(String search, String status, Date applyStart, Date applyEnd, Date updateStart, Date updateEnd) {

        this.search = search;
        this.status = status;
        this.applyStart = applyStart;
        this.applyEnd = applyEnd;
        this.updateStart = updateStart;
        this.updateEnd = updateEnd;
        // Each construction stamps code with the current epoch milliseconds.
        this.code = new Date().getTime();
    }

    @Override
    public boolean isSearch() {
        // A date range counts only when both of its ends are set, so a lone start or end leaves
        // the filter inactive.
        return (applyStart != null && applyEnd != null) || (updateStart != null && updateEnd != null) || !StringHelper.isEmpty(search) || !StringHelper.isEmpty(status);
    }
}
