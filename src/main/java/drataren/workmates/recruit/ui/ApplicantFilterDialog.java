/*
 * Fills the shared status filter dialog with applicant statuses, grouped under one heading per
 * status type, with each status becoming a selectable filter that carries its id.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.model.ApplicantType;
import drataren.workmates.shared.ui.dialog.FilterDialog;

public class ApplicantFilterDialog extends FilterDialog {
    public ApplicantFilterDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.Statuses));
    }

    public void bindFilter(List<ApplicantStatus> data) {
        // Binding happens only once: a null list is ignored, and so is any list that arrives after
        // the content view already has children.
        if (data == null || filterContentView.getChildCount() > 0) {
            return;
        }
        List<ApplicantStatus> statuses = new ArrayList<>(data);
        // Each pass takes the type of the first remaining status, collects every status of that
        // type and then removes them, so the list always shrinks and groups appear in order of
        // first appearance; types A, B, A give group A with two entries, then group B.
        while (statuses.size() > 0) {
            List<Filter> filters = new ArrayList<>();
            ApplicantType type = statuses.get(0).type;

            // select all item in same type
            List<ApplicantStatus> applicantStatuses = new ArrayList<>();
            String typeName = null;
            for (ApplicantStatus status : statuses) {
                if (type == status.type) {
                    applicantStatuses.add(status);
                    // The heading uses the typeName of the last status found in the group.
                    typeName = status.typeName;
                    filters.add(new Filter(0, status.title, status.id));
                }
            }

            // remove added item
            statuses.removeAll(applicantStatuses);

            // add to dialog
            addGroupFilter(typeName);
            addFilters(filters);
        }
    }
}
