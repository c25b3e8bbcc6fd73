/*
 * Extends HorizontalScrollView with a callback that fires once scrolling has settled after the
 * user lifts a finger. On ACTION_UP it records scrollX and polls every 100 ms. A poll that sees
 * the same scrollX as the previous one reports the stop; otherwise it records the new value and
 * polls again.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * StoppedHandlerScrollView to observe scroll touchStop event
 *
 **/

public class StoppedHandlerScrollView extends HorizontalScrollView {
    private OnScrollStoppedListener onScrollStoppedListener;

    private int _initialPosition;
    /**
     * Polling interval in milliseconds; a fling must move at least one pixel per interval to count
     * as still scrolling.
     */
    private int _newCheck = 100;

    public StoppedHandlerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    StoppedHandlerScrollView.this.startScrollerTask();
                }

                // Returning false leaves the event to the normal scroll handling, so this listener
                // only observes the lift.
                return false;
            }
        });
    }


    public void setOnScrollStoppedListener(StoppedHandlerScrollView.OnScrollStoppedListener listener) {
        this.onScrollStoppedListener = listener;
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    private Runnable _scrollerTask = new Runnable() {

        public void run() {

            int newPosition = getScrollX();
            // Equal positions 100 ms apart count as stopped; with no listener set, polling simply
            // ends.
            if (_initialPosition - newPosition == 0) {//has stopped

                if (onScrollStoppedListener != null) {

                    onScrollStoppedListener.onScrollStopped();

                }
            } else {
                _initialPosition = getScrollX();
                StoppedHandlerScrollView.this.postDelayed(_scrollerTask, _newCheck);
            }
        }
    };

    /**
     * Each call removes any pending polling task before posting a new one.
     */
    public void startScrollerTask() {

        _initialPosition = getScrollX();
        StoppedHandlerScrollView.this.removeCallbacks(_scrollerTask);
        StoppedHandlerScrollView.this.postDelayed(_scrollerTask, _newCheck);
    }

    /**
     * Installs the same ACTION_UP listener as the constructor, replacing any touch listener set
     * since then.
     */
    public void resetOnTouchListener(){
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    StoppedHandlerScrollView.this.startScrollerTask();
                }

                return false;
            }
        });

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }
}
