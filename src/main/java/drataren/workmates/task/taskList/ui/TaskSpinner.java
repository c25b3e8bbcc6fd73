/*
 * A Spinner that reports two moments to one optional Action1 listener: a click sends true, and
 * regaining window focus sends false.
 */
package drataren.workmates.task.taskList.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import rx.functions.Action1;

public class TaskSpinner extends Spinner
{
    //region Variables
    protected Action1<Boolean> listener;
    //endregion

    public TaskSpinner(Context context)
    {
        super(context);
    }

    public TaskSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TaskSpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick()
    {
        // The listener hears true before super.performClick runs, which is where Spinner opens its
        // choices.
        if (listener != null) listener.call(true);

        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);

        // Only a gain of focus is reported, as false, and it fires on any such gain, not only
        // after a click; a loss of focus sends nothing.
        if (hasWindowFocus && listener != null) listener.call(false);
    }

    /**
     * Replaces any earlier listener; passing null stops all reports, since both callers check for
     * null.
     */
    public void setOnOpenListener(Action1<Boolean> listener)
    {
        this.listener = listener;
    }
}
