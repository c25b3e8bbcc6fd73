/*
 * Builds a filter dialog whose choices are the five time-off request statuses and hands them to
 * the FilterDialog base in one addFilters call, leaving display and selection to the base class.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class ApprovalFilterDialog extends FilterDialog {

    public ApprovalFilterDialog(Context context) {
        super(context);

        // Each entry pairs a localized label with the status enum's string form as its value and a
        // round background drawable for that status; the order of the adds is the order passed to
        // the base.
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(0, context.getString(R.string.Applied), TimeOffStatusType.Applied.toString(),R.drawable.bg_time_off_apply_round));
        filters.add(new Filter(0, context.getString(R.string.approved), TimeOffStatusType.Approved.toString(), R.drawable.bg_time_off_approve_round));
        filters.add(new Filter(0, context.getString(R.string.canceled), TimeOffStatusType.Canceled.toString(), R.drawable.bg_time_off_cancel_round));
        filters.add(new Filter(0, context.getString(R.string.denied), TimeOffStatusType.Denied.toString(), R.drawable.bg_time_off_deny_round));
        filters.add(new Filter(0, context.getString(R.string.pending), TimeOffStatusType.Pending.toString(), R.drawable.bg_time_off_pending_round));

        addFilters(filters);
    }
}
