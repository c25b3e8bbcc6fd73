/*
 * Binds a FutureLeaveItem into the row's TimeOffLeaveView: onInitialize finds the view once, sets
 * its right content padding and ends its loading state, and onBindData then hands each item to
 * bindFutureLeave.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.model.FutureLeaveItem;

public class FutureLeaveItemViewHolder extends RecyclerViewHolder<FutureLeaveItem> {
    protected TimeOffLeaveView leaveView;

    public FutureLeaveItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        leaveView = itemView.findViewById(R.id.leaveView);

        leaveView.setContentPaddingRight(UIHelper.convertPxToDp(leaveView, 16));

        leaveView.finishLoading();
    }


    @Override
    public void onBindData(FutureLeaveItem item) {
        leaveView.bindFutureLeave(item);
    }
}
