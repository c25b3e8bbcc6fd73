/*
 * Recycler adapter that inflates one balance row layout per item and wraps it in
 * BalanceViewHolder, leaving change detection and binding to DetectChangesRecyclerAdapter.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.timeOff.model.BalanceItem;

public class BalanceAdapter extends DetectChangesRecyclerAdapter<BalanceItem, BalanceViewHolder> {

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_time_off_balance_content, parent, false);
        return new BalanceViewHolder(view);
    }

    /**
     * Reports every pair of items as equal, so sorting imposes no ordering of its own.
     */
    @Override
    protected int onSort(BalanceItem o1, BalanceItem o2) {
        return 0;
    }
}
