/*
 * Slides a main child view sideways to uncover a left or right menu, driven either by edge drags
 * on a top overlay child or by calls to showMenu and closeMenu. startSlide must run first. It
 * binds children 0 to 3 as main, left menu, right menu and overlay, and attaches the touch
 * listener. Every path ends in _showMenu or _closeMenu, which call _toggleSlide to animate the
 * main view and one menu together. _showType is the shared state: it is set when a show starts and
 * returns to NONE only when a hide animation ends.
 */
package drataren.workmates.home.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class SlideLayout extends FrameLayout {
    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // All geometry is in pixels and is fixed at construction. For example, with a 1080 px
        // window and dp conversions giving 48 and 132 px, activeWidth is 948 and subActiveWidth is
        // 474. An open menu therefore leaves a 132 px strip of the main view showing, and a drag
        // opens the menu once it passes 474.
        _width = UIHelper.getWindowWidthSize(context);
        _menuWidth = UIHelper.convertDpToPx(getResources(), 16);
        _gapsWidth = UIHelper.convertDpToPx(getResources(), 44);
        _activeWidth = _width - _gapsWidth;
        _subActiveWidth = _activeWidth / 2;
    }

    /**
     * Animation length in milliseconds for showMenu and closeMenu; drag-driven animations scale it
     * by the distance dragged.
     */
    private static int TRANS_DURATION = 300;
    private final int _width;
    private final int _menuWidth;
    private final int _gapsWidth;
    private final int _activeWidth;
    private final int _subActiveWidth;
    private boolean _hideLeftMenu;
    private boolean _hideRightMenu;
    /**
     * Set by hideMenu. When true, the overlay ignores every touch that gets past the out-of-bounds
     * cancel check.
     */
    private boolean _isHide;

    private View _mainView;
    private View _overlayView;
    private View _lMenuView;
    private View _rMenuView;
    /**
     * topY and bottomY bound the band, in overlay pixels, where touches may drive the menu;
     * bottomY is measured up from the overlay's bottom.
     */
    private int topY;
    private int bottomY;

    private Action0 _onCancelAction;
    private Action1<Boolean> _onOpenAction;

    ////region _onOverlayTouchListener
    private MenuShowType _showType = MenuShowType.NONE;
    /**
     * Keeps drag state across events. _beginX is -1 when no edge drag is live, _isLeft picks which
     * menu is being pulled, and _lastMainX and _lastMenuX hold the last MOVE offsets for the
     * release animation.
     */
    private OnTouchListener _onOverlayTouchListener = new OnTouchListener() {
        private boolean _isLeft;
        private int _beginX = -1;
        private int _lastMainX;
        private int _lastMenuX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            //cancel if touch out of the bound
            if (_beginX < 0 && !(y >= topY && y + bottomY <= v.getHeight())) {
                // A touch above topY, or within bottomY of the overlay's bottom, is consumed only
                // when a cancel action is set and no edge drag is live. Otherwise it falls through
                // to the menu handling.
                if (_onCancelAction != null) {
                    _onCancelAction.call();
                    return true;
                }
            }

            //ignore touches while hidden or on the edge of a hidden menu
            if (_isHide) return false;
            // With no menu open, touches in the edge strip of a hidden menu are passed on, so that
            // menu cannot be pulled out.
            if (_showType == MenuShowType.NONE) {
                if (_hideRightMenu && x >= _width - _menuWidth) return false;
                if (_hideLeftMenu && x <= _menuWidth) return false;
            }

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // With a menu open, a DOWN on the visible strip of the main view closes it: right
                // of activeWidth for the left menu, left of gapsWidth for the right menu. Other
                // DOWNs fall through and return false.
                if (_showType != MenuShowType.NONE) {
                    if ((_showType == MenuShowType.LEFT && x > _activeWidth)
                            || (_showType == MenuShowType.RIGHT && x < _gapsWidth)) {
                        closeMenu();
                        return true;
                    }
                } else if (x <= _menuWidth || x >= _width - _menuWidth) {
                    // A drag starts only inside the menuWidth strip at either edge. A non-negative
                    // _beginX marks the drag as live for MOVE and UP.
                    _beginX = x;
                    _isLeft = x <= _menuWidth;
                    return true;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // In a left drag the main view follows the finger and the menu sits one width to
                // its left. A right drag mirrors this: at x = 900 of 1080, main is at -180 and the
                // menu at 900.
                if (_beginX >= 0 && _showType == MenuShowType.NONE) {
                    _lastMainX = _isLeft ? x : x - _width;
                    _lastMenuX = _isLeft ? x - _width : x;

                    // Past half the active width the menu snaps open, taking time in proportion to
                    // the distance already dragged, e.g. 600 / 948 * 300 = 189 ms. _showType then
                    // leaves NONE, so later MOVEs skip this branch and UP only resets _beginX.
                    if (Math.abs(_lastMainX) > _subActiveWidth) {
                        int duration = (int) (((float) Math.abs(_lastMainX) / _activeWidth) * TRANS_DURATION);
                        _showMenu(_isLeft, duration);

                    } else {
                        // Below the threshold both views jump to the finger with zero duration.
                        View view = _isLeft ? _lMenuView : _rMenuView;
                        _toggleSlide(view, _lastMainX, _lastMenuX, 0, true, null);
                    }

                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Releasing before the threshold slides everything back, e.g. 300 px dragged gives
                // 300 / 948 * 300 = 94 ms.
                if (_beginX >= 0 && _showType == MenuShowType.NONE) {
                    int duration = (int) (((float) Math.abs(_lastMainX) / _activeWidth) * TRANS_DURATION);
                    _closeMenu(_isLeft, duration);
                    _beginX = -1;
                    return true;
                } else
                    _beginX = -1;
            }

            return false;
        }
    };
    ////endregion _onOverlayTouchListener

    public void startSlide() {
        // Only the first call binds the children; later calls return at once. The layout needs at
        // least four children.
        if (_overlayView != null) return;
        //init views
        _mainView = getChildAt(0);
        _lMenuView = getChildAt(1);
        _rMenuView = getChildAt(2);
        _overlayView = getChildAt(3);

        //update view to the initial state
        _lMenuView.animate().translationX(-_width).setDuration(0).start();
        _rMenuView.animate().translationX(_width).setDuration(0).start();
        _overlayView.setOnTouchListener(_onOverlayTouchListener);
    }

    public void setCancelAction(Action0 action) {
        _onCancelAction = action;
    }


    public void setOpenAction(Action1<Boolean> action) {
        _onOpenAction = action;
    }

    public boolean isMenuShow() {
        return _showType != MenuShowType.NONE;
    }

    public void hideLeftMenu(boolean isHide) {
        _hideLeftMenu = isHide;
    }

    public void hideRightMenu(boolean isHide) {
        _hideRightMenu = isHide;
    }

    public void hideMenu(boolean isHide) {
        _isHide = isHide;
    }

    public void setTouchMenu(int topY, int bottomY) {
        this.topY = topY;
        this.bottomY = bottomY;
    }

    /**
     * Does nothing when no menu is shown. Otherwise the action receives false once the hide
     * animation ends.
     */
    public void closeMenu(final Action1<Boolean> action) {
        if (_showType != MenuShowType.NONE)
            _closeMenu(_showType == MenuShowType.LEFT, TRANS_DURATION, action);
    }

    public void closeMenu() {
        closeMenu(null);
    }

    public void showMenu(boolean isLeft) {
        if (_showType == MenuShowType.NONE) _showMenu(isLeft, TRANS_DURATION);
    }

    private void _showMenu(boolean isLeft, int duration) {
        View menuView = isLeft ? _lMenuView : _rMenuView;
        // The main view moves activeWidth toward the far side, leaving gapsWidth of it visible,
        // while the menu stops gapsWidth short of 0.
        int mainToX = isLeft ? _activeWidth : -_activeWidth;
        int menuToX = isLeft ? -_gapsWidth : _gapsWidth;

        // _showType changes before the animation starts, and the open action runs at once rather
        // than when the animation ends.
        _showType = isLeft ? MenuShowType.LEFT : MenuShowType.RIGHT;
        _toggleSlide(menuView, mainToX, menuToX, duration, true, null);

        if (_onOpenAction != null) _onOpenAction.call(isLeft);
    }

    private void _closeMenu(boolean isLeft, int duration) {
        _closeMenu(isLeft, duration, null);
    }

    private void _closeMenu(boolean isLeft, int duration, final Action1<Boolean> action) {
        View menuView = isLeft ? _lMenuView : _rMenuView;
        // The main view returns to 0 and the menu goes back to its startSlide position.
        int menuToX = isLeft ? -_width : _width;
        _toggleSlide(menuView, 0, menuToX, duration, false, action);
    }

    /**
     * Returns quietly until startSlide has bound the views. Both views animate with the same
     * duration.
     */
    private void _toggleSlide(final View myMenuView, int mainToX, int menuToX, int duration, final boolean isShow, final Action1<Boolean> action) {
        if (_mainView == null || myMenuView == null) return;

        //slide main view
        _mainView.animate().translationX(mainToX)
                .setDuration(duration)
                .start();

        myMenuView.animate()
                .translationX(menuToX)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        myMenuView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only hides reset _showType and hide the menu. _showType therefore stays
                        // LEFT or RIGHT for the whole close animation, and showMenu is ignored
                        // until it ends. The cancel and repeat callbacks do nothing.
                        if (!isShow) {
                            myMenuView.setVisibility(View.INVISIBLE);
                            _showType = MenuShowType.NONE;
                        }

                        if (action != null) action.call(isShow);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    enum MenuShowType {NONE, LEFT, RIGHT}
}
