/*
 * Turns a drag on a view into four-direction callbacks. A press records the start point, and
 * movement is measured in raw screen coordinates, so moving the view itself does not skew the
 * deltas. Once either axis moves 20 or more pixels, onStart fires and every later move is
 * classified and sent to one directional hook. Lifting or cancelling ends the drag and calls
 * onStop if a drag had started.
 */
package drataren.workmates.shared.ui.media;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnMoveListener implements View.OnTouchListener
{
    /**
     * Pixels in raw screen coordinates, checked separately on each axis.
     */
    public static final int MOVE_THRESHOLD = 20;

    public static final int MOVE_LEFT = 1;
    public static final int MOVE_UP = 2;
    public static final int MOVE_RIGHT = 3;
    public static final int MOVE_DOWN = 4;

    /**
     * Last direction sent to a hook, passed to onStop; reset to 0 when the touch ends.
     */
    private int _gesture;

    private boolean _isMoving;

    /**
     * Until the threshold is crossed this stays at the press point, so small moves add up toward
     * the threshold.
     */
    private PointF _prevPoint = new PointF();

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                _prevPoint.set(event.getRawX(), event.getRawY());
                // Returning true on press is what makes the view deliver the MOVE and UP events
                // that follow.
                return true;

            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - _prevPoint.x;
                float deltaY = event.getRawY() - _prevPoint.y;

                if (!_isMoving && (Math.abs(deltaX) >= MOVE_THRESHOLD || Math.abs(deltaY) >= MOVE_THRESHOLD))
                {
                    _isMoving = true;
                    // The starting direction comes from the whole delta since the press; e.g.
                    // (+25, -5) gives MOVE_RIGHT.
                    onStart(v, event, _detectGesture(deltaX, deltaY));
                }

                if (_isMoving)
                {
                    _gesture = _detectGesture(deltaX, deltaY);
                    _raiseEvents(v, event, _gesture, deltaX, deltaY);

                    // After the drag starts, each delta is measured from the previous event, not
                    // from the press point.
                    _prevPoint.set(event.getRawX(), event.getRawY());
                }
                break;

            // Only ACTION_UP and ACTION_CANCEL reset the drag state.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_isMoving)
                {
                    onStop(v, event, _gesture);
                }

                _isMoving = false;
                _gesture = 0;
                break;

            default:
                break;
        }

        // Events other than the press are not consumed, so the view's own handling, such as
        // clicks, still runs.
        return false;
    }

    //region PRIVATE METHODS

    private int _detectGesture(float deltaX, float deltaY)
    {
        int gesture;
        // Ties go to the vertical axis; e.g. (5, 5) gives MOVE_DOWN, and a zero vertical delta
        // gives MOVE_UP.
        if (Math.abs(deltaX) > Math.abs(deltaY))
        {
            gesture = deltaX > 0 ? MOVE_RIGHT : MOVE_LEFT;
        }
        else
        {
            gesture = deltaY > 0 ? MOVE_DOWN : MOVE_UP;
        }
        return gesture;
    }

    private void _raiseEvents(View view, MotionEvent event, int gesture, float deltaX, float deltaY)
    {
        switch (gesture)
        {
            case MOVE_LEFT:
                onMoveLeft(view, event, deltaX, deltaY);
                break;

            case MOVE_UP:
                onMoveUp(view, event, deltaX, deltaY);
                break;

            case MOVE_RIGHT:
                onMoveRight(view, event, deltaX, deltaY);
                break;

            case MOVE_DOWN:
                onMoveDown(view, event, deltaX, deltaY);
                break;

            default:
                break;
        }
    }
    //endregion

    //region PUBLIC METHODS

    public void onStart(View view, MotionEvent event, int gesture)
    {
    }

    /**
     * Every hook has an empty body, so a subclass overrides only what it needs; onStop gets the
     * last direction that was sent.
     */
    public void onStop(View view, MotionEvent event, int gesture)
    {
    }

    public void onMoveLeft(View v, MotionEvent event, float deltaX, float deltaY)
    {
    }

    public void onMoveUp(View v, MotionEvent event, float deltaX, float deltaY)
    {
    }

    public void onMoveRight(View v, MotionEvent event, float deltaX, float deltaY)
    {
    }

    public void onMoveDown(View v, MotionEvent event, float deltaX, float deltaY)
    {
    }
    //endregion
}
