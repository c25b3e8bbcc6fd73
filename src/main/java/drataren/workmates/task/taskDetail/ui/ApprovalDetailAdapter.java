/*
 * A recycler adapter that inflates task_approval_detail_item_view for each row and wraps it in an
 * ApprovalDetailHolder.
 */
package drataren.workmates.task.taskDetail.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.task.taskList.models.ApprovalDetailUIModel;

public class ApprovalDetailAdapter extends DetectChangesRecyclerAdapter<ApprovalDetailUIModel, ApprovalDetailHolder> {
    @Override
    public ApprovalDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApprovalDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_approval_detail_item_view, parent, false));
    }

    @Override
    protected int onSort(ApprovalDetailUIModel o1, ApprovalDetailUIModel o2) {
        return 0;
    }
}
