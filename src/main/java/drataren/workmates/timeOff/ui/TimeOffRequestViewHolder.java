/*
 * Binds one time-off request row by handing its model to the TimeOffRequestDateView found in
 * onInitialize; a positive marginLR is forwarded to that view's setMarginLR.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;

public class TimeOffRequestViewHolder extends RecyclerViewHolder<TimeOffRequestUIModel>
{
    private TimeOffRequestDateView _requestDateView;

    public TimeOffRequestViewHolder(View itemView, int marginLR)
    {
        super(itemView);
        if (marginLR > 0 && _requestDateView != null)
        {
            _requestDateView.setMarginLR(marginLR);
        }
    }

    @Override
    protected void onInitialize()
    {
        _requestDateView = (TimeOffRequestDateView) findViewById(R.id.requestDateView);
    }

    @Override
    public void onBindData(TimeOffRequestUIModel model)
    {
        _requestDateView.bindData(model);
    }
}
