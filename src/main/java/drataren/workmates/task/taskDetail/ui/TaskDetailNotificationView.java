/*
 * Renders a task notification's timing as a localized text such as a count of units before or
 * after the due date, plus an optional repeat label. bindData picks a string resource from the
 * direction and unit, fills in the count through LocalizeHelper, and sets the repeat text and
 * visibility.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.TaskNotification;
import drataren.workmates.task.taskList.models.constants.NotificationType;

public class TaskDetailNotificationView extends LinearLayout
{
    private final TextView _txtRepeat;
    private final TextView _txtNotification;

    public TaskDetailNotificationView(Context context)
    {
        this(context, null);
    }

    public TaskDetailNotificationView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TaskDetailNotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.task_detail_notification_view, this);
        _txtRepeat = view.findViewById(R.id.txtRepeat);
        _txtNotification = view.findViewById(R.id.txtNotification);
    }

    public void bindData(TaskNotification notification, boolean isAfterDueDate)
    {
        Context context = getContext();
        // Stays empty when repetitionMode is null or is none of month, week or day.
        String repeatLabel = "";

        String numberOfUnits;
        // The due-date direction selects the after or before set of strings, the unit picks month,
        // week or day, and getPluralText chooses the singular or plural resource for
        // numberOfUnits; any other unit falls back to the bare "%d" pattern, showing just the
        // number.
        if (isAfterDueDate)
        {
            if (notification.unit == NotificationType.MONTH)
                numberOfUnits = StringHelper.getPluralText(notification.numberOfUnits,
                        context.getString(R.string.month_after_due_date),
                        context.getString(R.string.months_after_due_date));

            else if (notification.unit == NotificationType.WEEK)
                numberOfUnits = StringHelper.getPluralText(notification.numberOfUnits,
                        context.getString(R.string.week_after_due_date),
                        context.getString(R.string.weeks_after_due_date));

            else if (notification.unit == NotificationType.DAY)
                numberOfUnits = StringHelper.getPluralText(notification.numberOfUnits,
                        context.getString(R.string.day_after_due_date),
                        context.getString(R.string.days_after_due_date));

            else
                numberOfUnits = "%d";
        } else
        {
            if (notification.unit == NotificationType.MONTH)
                numberOfUnits = StringHelper.getPluralText(notification.numberOfUnits,
                        context.getString(R.string.month_before_due_date),
                        context.getString(R.string.months_before_due_date));

            else if (notification.unit == NotificationType.WEEK)
                numberOfUnits = StringHelper.getPluralText(notification.numberOfUnits,
                        context.getString(R.string.week_before_due_date),
                        context.getString(R.string.weeks_before_due_date));

            else if (notification.unit == NotificationType.DAY)
                numberOfUnits = StringHelper.getPluralText(notification.numberOfUnits,
                        context.getString(R.string.day_before_due_date),
                        context.getString(R.string.days_before_due_date));

            else
                numberOfUnits = "%d";
        }

        // Null is checked first, so a missing repetition mode leaves the label empty instead of
        // failing the comparisons.
        if (null != notification.repetitionMode)
        {
            if (notification.repetitionMode == NotificationType.MONTH)
                repeatLabel = context.getString(R.string.repeats_every_month);

            else if (notification.repetitionMode == NotificationType.WEEK)
                repeatLabel = context.getString(R.string.repeats_every_week);

            else if (notification.repetitionMode == NotificationType.DAY)
                repeatLabel = context.getString(R.string.repeats_every_day);

        }

        // Visibility follows the repeat flag alone, so repeat true with no recognized
        // repetitionMode shows an empty label.
        _txtRepeat.setVisibility(notification.repeat ? VISIBLE : GONE);
        // strFormat puts the count into the chosen pattern; for example unit WEEK, count 2 and
        // after-due-date uses the plural weeks-after-due-date string filled with 2, and format
        // turns the result into styled text.
        SpannableStringBuilder spanned = LocalizeHelper.INSTANCE.format(LocalizeHelper.INSTANCE.strFormat(numberOfUnits, notification.numberOfUnits), null);
        _txtNotification.setText(spanned);
        _txtRepeat.setText(repeatLabel);
    }


}
