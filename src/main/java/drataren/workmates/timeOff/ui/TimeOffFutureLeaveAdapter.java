/*
 * Adapter for the future-leave list that inflates each row without attaching it, since
 * RecyclerView attaches rows itself.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.timeOff.model.FutureLeaveItem;

public class TimeOffFutureLeaveAdapter extends DetectChangesRecyclerAdapter<FutureLeaveItem, FutureLeaveItemViewHolder> {

    @Override
    public FutureLeaveItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_time_off_leave_content, parent, false);
        return new FutureLeaveItemViewHolder(view);
    }

    /**
     * Returns 0 for every pair, so no ordering between items is applied.
     */
    @Override
    protected int onSort(FutureLeaveItem lhs, FutureLeaveItem rhs) {
        return 0;
    }

}
