/*
 * Binds one TaskUIModel to a task list row: title, a status line built from the status and dates,
 * related and assigned names, type and application icons, an indicator for hidden, due-soon or
 * past-due tasks, and a dot when TaskHelper.isMyInCompleteTask holds. Views are looked up in
 * onInitialize, except rootView, which the constructor finds. onBindData reads the model, and the
 * click listener reads the inherited model field at click time to open either the time-off request
 * detail or the general task detail. bindStatus is a separate call that reuses the indicator to
 * show model.status when no flag applies.
 */
package drataren.workmates.task.taskList.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

public class TaskItemViewHolder extends GeneralRecyclerViewHolder<TaskUIModel>
{
    protected TextView txtTaskTitle;
    protected TextView txtTaskStatus;
    protected TextView txtRelatedName;
    protected TextView txtAssigneeName;
    protected ImageView appIcon;
    protected ImageView taskTypeIcon;
    protected TextView txtStatusIndicator;
    protected View dotView;

    /**
     * Found in the constructor and used for the pending-state opacity and the click handler.
     */
    private View rootView;

    public TaskItemViewHolder(View itemView)
    {
        super(itemView);
        rootView = itemView.findViewById(R.id.rootView);
    }

    @Override
    protected void onInitialize()
    {
        super.onInitialize();

        dotView = findViewById(R.id.dotView);
        txtTaskTitle = findViewById(R.id.txtTaskTitle);
        txtTaskStatus = findViewById(R.id.txtTaskStatus);
        txtRelatedName = findViewById(R.id.txtRelatedName);
        txtAssigneeName = findViewById(R.id.txtAssigneeName);

        appIcon = findViewById(R.id.appIcon);
        taskTypeIcon = findViewById(R.id.taskType);
        txtStatusIndicator = findViewById(R.id.txtStatusIndicator);
    }

    @Override
    public void onBindData(TaskUIModel taskUIModel)
    {
        Resources resources = itemView.getResources();

        TaskType taskType = TaskHelper.getTaskType(taskUIModel.task.type);
        TaskStatus taskStatus = TaskHelper.getTaskStatus(taskUIModel.task.status);

        // Priority is hidden, then due soon, then past due, and 0 means no background. Example: a
        // task that is both due soon and past due gets the due-soon background.
        int backgroundStatus = taskUIModel.isHidden ? R.drawable.hidden_round_bg : taskUIModel.isDueSoon ? R.drawable.due_soon_round_bg
                : taskUIModel.isPastDue ? R.drawable.overdue_round_bg : 0;

        // Pending tasks are drawn at half opacity and get no click listener, so they cannot be
        // opened.
        rootView.setAlpha(taskStatus == TaskStatus.PENDING ? 0.5F : 1.0F);
        rootView.setOnClickListener(taskStatus == TaskStatus.PENDING ? null : _onClickListener);

        txtTaskTitle.setText(taskUIModel.task.title);
        txtTaskStatus.setText(_getTaskStatusDescription(taskUIModel.task, taskUIModel.isHidden));
        txtRelatedName.setText(String.format("%s: %s", resources.getString(R.string.task_related_to), taskUIModel.task.relatedTo));
        txtAssigneeName.setText(String.format("%s: %s", resources.getString(R.string.task_assign_to), taskUIModel.task.assignedTo));
        txtStatusIndicator.setBackgroundResource(backgroundStatus);

        taskTypeIcon.setImageResource(TaskHelper.getTaskIconByType(taskType));
        appIcon.setImageResource(ShareHelper.INSTANCE.getApplicationIcon(taskUIModel.task.applicationType));
        // The indicator is visible when any of the three flags is set, and its text follows the
        // same priority as the background chosen above.
        txtStatusIndicator.setVisibility(taskUIModel.isHidden || taskUIModel.isPastDue || taskUIModel.isDueSoon ? View.VISIBLE : View.GONE);
        txtStatusIndicator.setText(taskUIModel.isHidden ? itemView.getContext().getString(R.string.Hidden) : taskUIModel.isDueSoon ? itemView.getContext().getString(R.string.due_soon) :
                taskUIModel.isPastDue ? itemView.getContext().getString(R.string.pass_due) : "");

        ShareHelper.INSTANCE.visibleView(dotView, TaskHelper.isMyInCompleteTask(taskUIModel.task));
    }

    /**
     * Hidden tasks report the date they become visible. CURRENT tasks get a relative due text, and
     * PENDING gets a plain label. Every other status gets a label followed by the update date;
     * IN_REVIEW adds no label, so only the date follows the separating space.
     */
    private String _getTaskStatusDescription(Task task, boolean isHidden)
    {
        Context context = itemView.getContext();

        String taskStatusDescription = "";
        // Both formats use the default locale; the year is added only when the date falls outside
        // the current year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        SimpleDateFormat dateYearFormat = new SimpleDateFormat("MMM dd, yyyy");

        if (isHidden)
        {
            Date visibilityStartDate = task.visibilityStartDate;
            boolean currentYear = DateTimeHelper.isInCurrentYear(visibilityStartDate);
            return currentYear ? String.format(context.getString(R.string.Hidden_until_date), dateFormat.format(visibilityStartDate))
                    : String.format(context.getString(R.string.Hidden_until_date), dateYearFormat.format(visibilityStartDate));
        }

        // Today, yesterday and tomorrow are tested before the week ranges, so they take
        // precedence. In the week ranges the day count is measured from due date to now when past,
        // or from now to due date when upcoming; the singular or plural string is chosen by
        // ShareHelper.isPlural and then filled with that count.
        switch (TaskHelper.getTaskStatus(task.status))
        {
            case CURRENT:
                Date dueDate = task.dueDate;
                if (DateTimeHelper.isToday(dueDate))
                    return itemView.getContext().getString(R.string.Due_today);
                else if (DateTimeHelper.isYesterday(dueDate))
                    return itemView.getContext().getString(R.string.Due_yesterday);
                else if (DateTimeHelper.isTomorrow(dueDate))
                    return itemView.getContext().getString(R.string.Due_tomorrow);
                else if (DateTimeHelper.isInLastWeek(dueDate))
                {
                    int elapsedDay = DateTimeHelper.getElapsedDay(dueDate, new Date());
                    String format = ShareHelper.INSTANCE.isPlural(elapsedDay) ? context.getString(R.string.number_days_past_due)
                            : context.getString(R.string.number_day_past_due);
                    return String.format(format, elapsedDay);
                } else if (DateTimeHelper.isInNextWeek(dueDate))
                {
                    int elapsedDay = DateTimeHelper.getElapsedDay(new Date(), dueDate);
                    String format = ShareHelper.INSTANCE.isPlural(elapsedDay) ? context.getString(R.string.Due_in_number_days)
                            : context.getString(R.string.Due_in_number_day);
                    return String.format(format, elapsedDay);
                } else
                {
                    boolean currentYear = DateTimeHelper.isInCurrentYear(dueDate);
                    return currentYear ? String.format(context.getString(R.string.Due_on_date), dateFormat.format(dueDate))
                            : String.format(context.getString(R.string.Due_on_date), dateYearFormat.format(dueDate));
                }
            case PENDING:
                taskStatusDescription = context.getString(R.string.pending);
                return taskStatusDescription;
            case COMPLETED:
                taskStatusDescription = context.getString(R.string.completed);
                break;
            case SKIPPED:
                taskStatusDescription = context.getString(R.string.Skipped);
                break;
            case CANCELED:
                taskStatusDescription = context.getString(R.string.canceled);
                break;
            case IN_REVIEW:
                break;
        }

        // The update time reads as today or yesterday when it fits, otherwise as a date with the
        // year only when it is outside the current year.
        Date updatedOn = task.updatedOn;
        if (DateTimeHelper.isToday(updatedOn))
            return String.format("%s %s", taskStatusDescription, context.getString(R.string.today));
        else if (DateTimeHelper.isYesterday(updatedOn))
            return String.format("%s %s", taskStatusDescription, context.getString(R.string.yesterday));
        else
        {
            boolean currentYear = DateTimeHelper.isInCurrentYear(updatedOn);
            return currentYear ? String.format("%s %s", taskStatusDescription, dateFormat.format(updatedOn))
                    : String.format("%s %s", taskStatusDescription, dateYearFormat.format(updatedOn));
        }
    }

    /**
     * Maps each status to its indicator drawable, returning 0 (no background) for null; bindStatus
     * is its only caller.
     */
    private int _getBackgroundStatus(TaskStatus taskStatusValue)
    {
        if (taskStatusValue == null)
            return 0;

        int backgroundStatus = 0;
        switch (taskStatusValue)
        {
            case CURRENT:
                backgroundStatus = R.drawable.incomplete_round_bg;
                break;
            case PENDING:
                backgroundStatus = R.drawable.task_pending_round_bg;
                break;
            case COMPLETED:
                backgroundStatus = R.drawable.complete_round_bg;
                break;
            case SKIPPED:
                backgroundStatus = R.drawable.skip_round_bg;
                break;
            case CANCELED:
                backgroundStatus = R.drawable.cancel_round_bg;
                break;
            case IN_REVIEW:
                backgroundStatus = R.drawable.inreview_round_bg;
                break;
        }

        return backgroundStatus;
    }

    /**
     * Reads model when the click happens, so it acts on whatever was last bound, and does nothing
     * when the model or its task is null. TIME_OFF tasks open the request detail with null as the
     * second argument; all other tasks open the task detail with id, status, application type and
     * type.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (model == null || model.task == null)
                return;

            if (model.task.applicationType == ApplicationType.TIME_OFF)
            {
                TaskRequestDetailActivity.startActivity(v.getContext(), model.task.getId(),
                        null, model.task.applicationType);
            } else
            {
                TaskDetailActivity.startActivity(v.getContext(), model.task.getId(), model.task.status, model.task.applicationType, model.task.type);
            }
        }
    };

    /**
     * Acts only when the task is not hidden, due soon or past due. It then replaces the indicator
     * with model.status on that status's background; otherwise the indicator keeps what onBindData
     * set.
     */
    public void bindStatus()
    {
        if (!model.isDueSoon && !model.isPastDue && !model.isHidden)
        {
            txtStatusIndicator.setText(model.status);
            txtStatusIndicator.setVisibility(View.VISIBLE);
            txtStatusIndicator.setBackgroundResource(_getBackgroundStatus(TaskHelper.getTaskStatus(model.task.status)));
        }
    }
}
