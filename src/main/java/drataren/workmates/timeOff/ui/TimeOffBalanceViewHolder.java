/*
 * RecyclerView holder for a BalanceItem. It finds the TimeOffBalancePercentView once in
 * onInitialize and then forwards each bound item to it. A tap on the row opens the detail screen
 * for the current model.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.timeOff.model.BalanceItem;

public class TimeOffBalanceViewHolder extends RecyclerViewHolder<BalanceItem> {

    private TimeOffBalancePercentView _balanceView;

    public TimeOffBalanceViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _balanceView = (TimeOffBalancePercentView) findViewById(R.id.balanceView);

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // model is null until the first bind, so an early tap is ignored.
                if (model == null) {
                    return;
                }

                // As in TimeOffBalanceView, a non-null usedDays marks the balance as day-based.
                TimeOffBalanceDetailActivity.startActivity(itemView.getContext(), model.typeId, model.type, model.usedDays != null);
            }
        });
    }

    @Override
    public void onBindData(BalanceItem data) {
        _balanceView.bindData(data);
    }
}
