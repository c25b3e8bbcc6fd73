/*
 * Hosts a main view (child 0) with a row of action views that sit just past its right edge, and
 * slides them all left to reveal the actions. onLayout sums the visible actions' widths and puts
 * everything in the hidden position. toggleAction animates to fully shown or fully hidden, then
 * reports the new state to the callback. swipeX moves by any offset without changing the shown
 * flag or notifying, and any relayout resets the row to hidden.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import rx.functions.Action1;

public class SwipeLayout extends FrameLayout {
    /**
     * Animation length in milliseconds, used by toggleAction(boolean) and exposed through
     * getDuration.
     */
    private final int DURATION = 300;

    private int _actionWidth;
    private int _mainWidth;
    private boolean _showAction;
    private boolean _isSwipe = true;
    private Action1<Boolean> _swipeAction;
    private View _mainView;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int count = this.getChildCount();
        View child;
        // With no action child there is nothing to swipe, so the fields keep their previous
        // values.
        if (count < 2) {
            return;
        }
        _actionWidth = 0;
        // Each layout puts the views back at their hidden positions, so the shown flag is cleared
        // to match.
        _showAction = false;
        _mainView = getChildAt(0);
        _mainWidth = _mainView.getWidth();

        // Action views are placed one after another to the right of the main view
        for (int i = 1; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.setX(_mainWidth + _actionWidth);
            _actionWidth += child.getWidth();
        }
        _mainView.setX(0);

    }

    private void _swipeAction(int to, int duration) {
        _toggleSwipe(to, duration);

        if (_swipeAction != null) {
            _swipeAction.call(_showAction);
        }
    }

    private void _toggleSwipe(int moveSum, int duration) {
        View view;
        _startAnimation(_mainView, -moveSum, duration);
        int count = this.getChildCount();
        for (int i = 1; i < count; i++) {
            view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            // Actions stack rightwards from mainWidth - moveSum. Example: main 300 wide, actions
            // 60 and 40, moveSum 100 (shown): main goes to -100 and the actions to 200 and 260;
            // moveSum 0 puts them at 300 and 360, as onLayout does.
            _startAnimation(view, _mainWidth - moveSum, duration);
            moveSum -= view.getWidth();
        }
    }

    private void _startAnimation(View view, int h, int duration) {
        view.animate().translationX(h).setDuration(duration).start();
    }

    public boolean hasSwipe() {
        return _isSwipe;
    }

    public void toggleAction(boolean show) {
        if(_showAction == show) {
            return;
        }
        _showAction = show;
        _swipeAction(show ? _actionWidth : 0, DURATION);
    }

    public boolean hasShow() {
        return _showAction;
    }

    public void swipeX(int x) {
        swipeX(x,0);
    }

    public int getActionWidth() {
        return _actionWidth;
    }

    public void toggleAction(boolean show,int duration) {
        if(_showAction == show) {
            return;
        }
        _showAction = show;
        _swipeAction(show ? _actionWidth : 0,duration);
    }

    public void toggleSwipe(boolean isSwipe) {
        _isSwipe = isSwipe;
    }

    public void swipeX(int x,int duration) {
        _toggleSwipe(x,duration);
    }

    public void setSwipeAction(Action1<Boolean> swipeAction) {
        this._swipeAction = swipeAction;
    }

    public int getDuration() {
        return DURATION;
    }
}
