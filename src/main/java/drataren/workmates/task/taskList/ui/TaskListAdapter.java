/*
 * Binds task rows in a list that has a header and a footer. Each data row passes its position and
 * the adapter's displayedData list to its view holder. The status part is bound as well only when
 * the adapter was built with bindStatus set to true.
 */
package drataren.workmates.task.taskList.ui;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.task.taskList.models.TaskUIModel;

public abstract class TaskListAdapter extends HeaderAndFooterRecyclerAdapter<TaskUIModel, TaskItemViewHolder>
{
    /**
     * Fixed at construction; the no-argument constructor leaves it false, so status is not bound.
     */
    private boolean _bindStatus = false;

    public TaskListAdapter()
    {
        this(false);
    }

    public TaskListAdapter(boolean bindStatus)
    {
        _bindStatus = bindStatus;
    }

    //region Override Method
    @Override
    protected void onBindDataViewHolder(TaskItemViewHolder vh, int position)
    {
        vh.bindData(position, displayedData);
        if (_bindStatus)
            vh.bindStatus();
    }
    //endregion
}
