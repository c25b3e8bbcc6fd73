/*
 * Recycler adapter for job rows: it inflates the job item layout, lets the view holder bind from
 * the displayed list and position, and orders jobs the same way applicant rows are ordered.
 */
package drataren.workmates.recruit.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.recruit.model.JobUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class JobAdapter extends HeaderAndFooterRecyclerAdapter<JobUIModel, JobViewHolder> {
    @Override
    protected JobViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recruit_job_item_view, parent, false));
    }

    @Override
    protected void onBindDataViewHolder(JobViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    @Override
    protected int onSort(JobUIModel jobUIModel, JobUIModel t1) {
        // createdOn is compared with the operands swapped, which reverses compareDate's order;
        // equal dates fall back to sortIndex, reversed the same way.
        int result = DateTimeHelper.compareDate(t1.job.createdOn, jobUIModel.job.createdOn);
        return result == 0 ? t1.job.sortIndex - jobUIModel.job.sortIndex : result;
    }
}
