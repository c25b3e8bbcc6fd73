package drataren.workmates.shared.ui.photo;

import android.view.MotionEvent;

/**
 * Return true to report the fling as handled, as with GestureDetector.
 */
public interface OnSingleFlingListener {

    /**
     * Callback a fling event has happened.
     *
     * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(MotionEvent e1, MotionEvent e2,
     * float velocityX, float velocityY)
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
