/*
 * Wraps an Applicant with a display status text for list rows and copies its creation and update
 * dates. Equality comes from the applicant alone.
 */
package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

public class ApplicantUIModel extends DetectableChangeEntity {
    public Date createdOn;
    public Date updatedOn;
    public String status;

    public Applicant applicant;

    /**
     * The applicant must be non-null, since its dates are read here.
     */
    public ApplicantUIModel(Applicant applicant, String status) {
        this.status = status;
        this.applicant = applicant;
        this.createdOn = applicant.createdOn;
        this.updatedOn = applicant.updatedOn;
    }

    @Override
    public boolean equals(Object obj) {
        // Status and the copied dates play no part, so two rows for the same applicant are equal.
        ApplicantUIModel e = (obj instanceof ApplicantUIModel) ? (ApplicantUIModel) obj : null;
        return e != null && this.applicant.equals(e.applicant);
    }

    @Override
    public int hashCode() {
        return this.applicant.hashCode();
    }
}
