/*
 * Binds a BalanceItem into the row's TimeOffBalanceView: onInitialize looks the view up and ends
 * its loading state once, and onBindData passes each item to bindBalance.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.timeOff.model.BalanceItem;

public class BalanceViewHolder extends RecyclerViewHolder<BalanceItem> {
    protected TimeOffBalanceView balanceView;

    public BalanceViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        balanceView = itemView.findViewById(R.id.balanceView);
        balanceView.finishLoading();
    }


    @Override
    public void onBindData(BalanceItem item) {
        balanceView.bindBalance(item);
    }
}
