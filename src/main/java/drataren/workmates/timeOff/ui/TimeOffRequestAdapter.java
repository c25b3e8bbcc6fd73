/*
 * Adapter for time-off request rows. It inflates view_time_off_request_item for each data row and
 * passes a fixed left and right margin to every TimeOffRequestViewHolder, while onSort orders the
 * rows by start date.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;

public class TimeOffRequestAdapter extends HeaderAndFooterRecyclerAdapter<TimeOffRequestUIModel, TimeOffRequestViewHolder> {
    private final int _marginLR;

    public TimeOffRequestAdapter(int marginLR) {
        _marginLR = marginLR;
    }

    @Override
    protected TimeOffRequestViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_time_off_request_item, parent, false);
        return new TimeOffRequestViewHolder(itemView, _marginLR);
    }

    @Override
    protected void onBindDataViewHolder(TimeOffRequestViewHolder holder, int position) {
        // The holder receives the position together with the whole displayed list, not a single
        // model.
        holder.bindData(position, displayedData);
    }

    @Override
    protected int onSort(TimeOffRequestUIModel first, TimeOffRequestUIModel second) {
        // The arguments are swapped so that later start dates sort first: a request starting on
        // the 10th comes before one starting on the 3rd. Equal start dates fall back to the later
        // creation time first.
        int sort = DateTimeHelper.compareDate(second.item.startDate, first.item.startDate);

        if (sort == 0)
            sort = DateTimeHelper.compareDate(second.item.createdOn, first.item.createdOn);

        return sort;
    }
}
