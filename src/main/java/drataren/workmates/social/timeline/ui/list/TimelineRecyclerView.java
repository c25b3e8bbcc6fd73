/*
 * RecyclerView for the timeline that makes its adapter rebind every row on a repeating timer. The
 * timer runs only between attach and detach.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Timer;
import java.util.TimerTask;

import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView;

public class TimelineRecyclerView extends ReactRecyclerView {
    protected Timer timer;
    public TimelineRecyclerView(Context context) {
        super(context);
    }

    public TimelineRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new Timer is made on each attach. The delay and the period are both ONE_MINUTE_TIME,
        // so the first refresh waits one full period.
        timer = new Timer();
        //refresh the list every minute
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the adapter call is posted to
                // the view's UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.Adapter adapter = getAdapter();
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, DateTimeHelper.ONE_MINUTE_TIME,DateTimeHelper.ONE_MINUTE_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling ends the timer's thread and its scheduled refreshes; a later attach creates a
        // fresh Timer, since a cancelled one can't be reused.
        if(timer != null){
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
