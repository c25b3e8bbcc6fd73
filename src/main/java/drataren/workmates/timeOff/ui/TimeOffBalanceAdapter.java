/*
 * Recycler adapter that inflates one balance row per item and lets each holder pick its own entry
 * from the displayed list.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.timeOff.model.BalanceItem;

public class TimeOffBalanceAdapter extends HeaderAndFooterRecyclerAdapter<BalanceItem, TimeOffBalanceViewHolder> {

    /**
     * Returning 0 reports every pair as equal, so the comparison never puts one balance ahead of
     * another.
     */
    protected int onSort(BalanceItem itemA, BalanceItem itemB) {
        return 0;
    }

    protected TimeOffBalanceViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int itemViewType) {
        return new TimeOffBalanceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_time_off_balance_item, viewGroup, false));
    }

    protected void onBindDataViewHolder(TimeOffBalanceViewHolder holder, int position) {
        // The holder gets the position and the whole displayed list and looks up its own item.
        holder.bindData(position, displayedData);
    }
}
