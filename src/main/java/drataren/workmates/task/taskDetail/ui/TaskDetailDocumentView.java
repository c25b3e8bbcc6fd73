/*
 * Task detail section that lists a task's documents as TaskDocumentItemView rows beneath a loading
 * indicator. The constructor inflates the layout and starts the loading animation. Each bindData
 * call hides and stops the indicator once the service is done, then rebuilds the rows from
 * task.documents.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import drataren.workmates.R;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskDocument;

public class TaskDetailDocumentView extends TaskDetailView
{
    private LinearLayout _documentView;
    private LoadingLayout _loadingLayout;

    public TaskDetailDocumentView(Context context)
    {
        this(context, null);
    }

    public TaskDetailDocumentView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TaskDetailDocumentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.task_detail_document_view, this);
        _loadingLayout = view.findViewById(R.id.loadingLayout);
        _documentView = view.findViewById(R.id.documentView);
        // The animation runs from construction until a bindData call with isServiceDone true.
        _loadingLayout.startAnimation();
    }

    @Override
    public void bindData(Task task, boolean isServiceDone)
    {
        // With isServiceDone false the indicator stays visible and animating, while rows are still
        // rebuilt from the documents already present.
        _loadingLayout.setVisibility(isServiceDone ? View.GONE : View.VISIBLE);
        if (isServiceDone)
            _loadingLayout.finishAnimation();

        // Cleared first so repeated bindData calls do not duplicate rows; null or empty documents
        // leave the section empty.
        _documentView.removeAllViews();
        if (CollectionHelper.isEmpty(task.documents))
            return;

        for (TaskDocument taskDocument : task.documents)
        {
            TaskDocumentItemView taskDocumentItemView;
            // Each row gets the task's status, type and id, plus whether it can be completed,
            // which is false when taskActionOptions is null.
            taskDocumentItemView = new TaskDocumentItemView(getContext(),
                    taskDocument,
                    TaskHelper.getTaskStatus(task.status),
                    TaskHelper.getTaskType(task.type),
                    task.getId(),
                    (task.taskActionOptions != null && task.taskActionOptions.canComplete)
            );
            // A top margin of 8 separates consecutive rows.
            taskDocumentItemView.setMargins(0, 8, 0, 0);
            _documentView.addView(taskDocumentItemView);
        }
    }
}
