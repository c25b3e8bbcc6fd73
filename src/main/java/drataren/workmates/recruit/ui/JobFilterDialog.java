/*
 * Fills the shared status filter dialog with job statuses as one flat list without group headings,
 * with each filter carrying the status name and id.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.recruit.model.JobStatus;
import drataren.workmates.shared.ui.dialog.FilterDialog;

public class JobFilterDialog extends FilterDialog {
    public JobFilterDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.Statuses));
    }

    public void bindFilter(List<JobStatus> data) {
        // Only the first non-null list is bound; once filters exist, later lists are ignored.
        if (data == null || filterContentView.getChildCount() > 0) {
            return;
        }

        List<Filter> filters = new ArrayList<>();
        for (JobStatus status : data) {
            filters.add(new Filter(0, status.getName(), status.getId()));
        }
        addFilters(filters);
    }
}
