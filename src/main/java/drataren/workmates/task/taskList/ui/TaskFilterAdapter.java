/*
 * Backs a spinner of task status filters, each with a badge count. setDataSource turns pairs of
 * status key and count into TaskStatusFilter entries with localized text. The collapsed view
 * always shows the entry at _currentPosition, ignoring the position passed in, and the drop-down
 * rows render a radio list that highlights that entry. Tapping a row closes the popup, stores the
 * new position, refreshes and notifies the listener set through setOnSelectStatusListener;
 * selectAtPosition changes the selection without notifying.
 */
package drataren.workmates.task.taskList.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.business.TaskHelper;

import rx.functions.Action1;

public class TaskFilterAdapter extends ArrayAdapter<TaskFilterAdapter.TaskStatusFilter> implements SpinnerAdapter
{
    /**
     * Radio tints for the drop-down: _darkColor for unselected rows and _primaryColor for the
     * selected one.
     */
    private final ColorStateList _darkColor;
    private final ColorStateList _primaryColor;
    /**
     * Index of the selected filter, used by both the collapsed view and the drop-down rows. It
     * starts at 0 and is kept by setDataSource while it is still within the new list.
     */
    private int _currentPosition;

    private Action1<TaskStatusFilter> _onSelectStatusListener;

    public TaskFilterAdapter(Context context, int resource)
    {
        super(context, resource);
        _darkColor = ColorStateList.valueOf(context.getResources().getColor(R.color.text_primary_color));
        _primaryColor = ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * key holds the raw status value from the data source, text holds the localized label (an
     * empty string when none exists), and badgeCount is shown only when it is above zero.
     */
    public static class TaskStatusFilter
    {
        public final String key;
        public final String text;
        public int badgeCount;

        public TaskStatusFilter(String key, String text)
        {
            this.key = key;
            this.text = text;
        }
    }

    /**
     * Holder for the collapsed spinner view, showing the current filter's label and its badge.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView statusTextView;
        protected ImageView iconCarrot;
        protected TextView txtBadge;

        public TaskViewHolder(ViewGroup viewGroup)
        {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.task_filter_view, viewGroup, false));
            statusTextView = itemView.findViewById(R.id.txtCurrentStatus);
            iconCarrot = itemView.findViewById(R.id.ic_filter);
            txtBadge = itemView.findViewById(R.id.txtBadge);
        }

        public void bindData(TaskStatusFilter item)
        {
            statusTextView.setText(item.text);

            ShareHelper.INSTANCE.visibleView(txtBadge, item.badgeCount > 0);
            txtBadge.setText(ShareHelper.INSTANCE.getBadgeText(item.badgeCount));
        }
    }

    /**
     * A single cached holder. getView ignores convertView and returns this same view every time,
     * created with the first parent it received.
     */
    private TaskViewHolder _taskViewHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The position argument is ignored, so the collapsed view follows the adapter's own
        // selection rather than the spinner's.
        TaskStatusFilter item = getItem(_currentPosition);
        if (_taskViewHolder == null)
            _taskViewHolder = new TaskViewHolder(parent);

        _taskViewHolder.bindData(item);
        return _taskViewHolder.itemView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent)
    {
        final TaskStatusFilter item = getItem(position);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_filter_item_view, parent, false);
            // The tag keeps the background the row was inflated with, so it can be restored after
            // the last-row background has replaced it on a recycled view.
            convertView.setTag(convertView.getBackground());
        }

        // The last row gets a rounded background and its divider hidden. Other rows get back the
        // background they were inflated with and a visible divider.
        boolean isLastRow = position == getCount() - 1;
        if (isLastRow)
            convertView.setBackgroundResource(R.drawable.task_item_round_bg);
        else
            convertView.setBackground((Drawable) convertView.getTag());
        convertView.findViewById(R.id.emptyLineView).setVisibility(isLastRow ? View.GONE : View.VISIBLE);

        TextView statusTextView = convertView.findViewById(R.id.txtStatus);
        statusTextView.setText(item.text);
        // The selected row is marked three ways: bold text, primary radio tint and a checked
        // radio.
        statusTextView.setTypeface(null, position == _currentPosition ? Typeface.BOLD : Typeface.NORMAL);

        RadioButton radioButton = convertView.findViewById(R.id.radioStatusFilter);
        radioButton.setButtonTintList(position == _currentPosition ? _primaryColor : _darkColor);
        radioButton.setChecked(position == _currentPosition);

        // Closes the popup first, then records the new selection and redraws, then passes the
        // listener the item captured when this row was bound.
        View.OnClickListener onClickListener = v ->
        {
            _closeDropDownPopup(parent);
            _currentPosition = position;
            notifyDataSetChanged();

            if (_onSelectStatusListener != null)
                _onSelectStatusListener.call(item);
        };

        convertView.setOnClickListener(onClickListener);
        // The listener is set on the radio as well, so taps on the radio itself also select the
        // row.
        radioButton.setOnClickListener(onClickListener);

        return convertView;
    }

    public void setOnSelectStatusListener(Action1<TaskStatusFilter> onSelectStatusListener)
    {
        _onSelectStatusListener = onSelectStatusListener;
    }

    /**
     * Example: the pairs ("COMPLETED", 3) and ("CURRENT", 0) become two entries, and only the
     * first shows a badge. A null list leaves the adapter empty. If the selection was 4 and the
     * new list has 2 entries, the selection resets to 0; an empty list also resets it to 0.
     */
    public void setDataSource(List<Pair<String, Integer>> filterTaskStatus)
    {
        clear();
        if (filterTaskStatus != null)
        {
            Collection<TaskStatusFilter> taskStatusFilters = new ArrayList<>();
            for (Pair<String, Integer> status : filterTaskStatus)
            {
                String statusValue = status.first;

                String taskStatus = TaskHelper.getTaskStatusText(getContext(), TaskHelper.getTaskStatus(statusValue));
                taskStatus = StringHelper.isEmpty(taskStatus) ? "" : taskStatus;
                TaskStatusFilter key = new TaskStatusFilter(statusValue, taskStatus);

                key.badgeCount = status.second;
                taskStatusFilters.add(key);
            }

            addAll(taskStatusFilters);
        }

        if (_currentPosition >= getCount())
            _currentPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Sends a Back key down and up to the root view, which dismisses the open drop-down popup the
     * way a Back press would.
     */
    private void _closeDropDownPopup(ViewGroup parent)
    {
        View view = parent.getRootView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Sets the selection without a range check and without calling the select listener.
     */
    public void selectAtPosition(int position)
    {
        _currentPosition = position;
        notifyDataSetChanged();
    }
}
