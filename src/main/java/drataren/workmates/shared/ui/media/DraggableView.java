/*
 * Lets the user drag a child view vertically to dismiss it. After inflation, the drag view and an
 * optional bottom view are found by ids from XML attributes. A touch listener on the drag view
 * moves both views by each dy and fades the whole view as the drag view goes down. When the touch
 * ends with action code 2, both views spring back and the background and alpha are restored; with
 * code 4 they slide off the bottom and the exit delegate runs. Every callback is passed on to the
 * optional move listener after the built-in handling.
 */
package drataren.workmates.shared.ui.media;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

public class DraggableView extends FrameLayout {
    private View _dragView;
    private View _bottomView;
    /**
     * This is 0 when the attribute is absent or when the one-argument constructor is used.
     */
    private int _bottomViewId;
    private int _dragViewId;
    private Delegate _onExitListener;
    private Delegate _onAttachToWindowListener;
    private OnMoveListener _onMoveListener;
    private OnMoveListener _onTouchListener;
    private int _originalBackground;

    public DraggableView(Context context) {
        super(context);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.draggable_view);
        _dragViewId = typedArray.getResourceId(R.styleable.draggable_view_drag_view_id, 0);
        _bottomViewId = typedArray.getResourceId(R.styleable.draggable_view_bottom_view_id, 0);

        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _dragView = this.findViewById(_dragViewId);
        _bottomView = this.findViewById(_bottomViewId);
        // A detached placeholder, so the move code can animate a bottom view without null checks.
        if (_bottomView == null) {
            _bottomView = new View(getContext());
        }

        // A background, when present, must be a ColorDrawable or the cast throws; its colour is
        // what _restore puts back.
        if (getBackground() != null) {
            _originalBackground = ((ColorDrawable) getBackground()).getColor();
        } else {
            _originalBackground = getResources().getColor(R.color.gray200);
        }

        // drag_view_id must name a descendant, or the drag view is null here. The listener is kept
        // so that setEnabled can remove it and attach it again.
        _dragView.setOnTouchListener(_onTouchListener = new OnMoveListener() {
            @Override
            public void onStart(View v, MotionEvent event, int action) {
                // Action code 4 darkens the background to black.
                if (action == 4) {
                    setBackgroundColor(Color.BLACK);
                }
                if (_onMoveListener != null) {
                    _onMoveListener.onStart(v, event, action);
                }
            }

            @Override
            public void onMoveLeft(View v, MotionEvent event, float dx, float dy) {
                if (_onMoveListener != null) {
                    _onMoveListener.onMoveLeft(v, event, dx, dy);
                }
            }

            @Override
            public void onMoveUp(View v, MotionEvent event, float dx, float dy) {
                // An upward move is only applied while the new y stays below the centred resting
                // position, so an upward drag stops at the centre.
                if (_dragView.getY() + dy > getHeight() / 2 - _dragView.getHeight() / 2) {
                    // Alpha is (1 - newY / bottom) × 1.2; with bottom 1000 and newY 250 it is 0.75
                    // × 1.2 = 0.9.
                    DraggableView.this.animate().alpha((float) ((1 - (_dragView.getY() + dy) / (DraggableView.this.getBottom())) * 1.2))
                            .setDuration(0).start();
                    // setListener(null) drops a listener left over from _restore or _exit, which a
                    // ViewPropertyAnimator would otherwise keep and fire when these zero-length
                    // moves end.
                    _dragView.animate().y(_dragView.getY() + dy).setDuration(0).setListener(null).start();
                    _bottomView.animate().y(_bottomView.getY() + dy).setDuration(0).setListener(null).start();
                }
                if (_onMoveListener != null) {
                    _onMoveListener.onMoveUp(v, event, dx, dy);
                }
            }

            @Override
            public void onMoveRight(View v, MotionEvent event, float dx, float dy) {
                if (_onMoveListener != null) {
                    _onMoveListener.onMoveRight(v, event, dx, dy);
                }
            }

            @Override
            public void onMoveDown(View v, MotionEvent event, float dx, float dy) {
                // Downward moves have no limit.
                DraggableView.this.animate().alpha((float) ((1 - (_dragView.getY() + dy) / (DraggableView.this.getBottom())) * 1.2))
                        .setDuration(0).start();
                _dragView.animate().y(_dragView.getY() + dy).setDuration(0).setListener(null).start();
                _bottomView.animate().y(_bottomView.getY() + dy).setDuration(0).setListener(null).start();
                if (_onMoveListener != null) {
                    _onMoveListener.onMoveDown(v, event, dx, dy);
                }
            }

            @Override
            public void onStop(View v, MotionEvent event, int action) {
                // Codes other than 2 and 4 leave the views where they are.
                if (action == 2) {
                    _restore();
                } else if (action == 4) {
                    _exit();
                }
                if (_onMoveListener != null) {
                    _onMoveListener.onStop(v, event, action);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (_onAttachToWindowListener != null) {
            _onAttachToWindowListener.execute(DraggableView.this, null);
        }
    }

    private void _restore() {
        // Fades to 1 - y / bottom of the current y over 100 ms, moves the bottom view back to the
        // bottom edge and moves the drag view to the centre. When the drag view's animation ends,
        // the original background colour and full alpha are restored.
        this.animate().alpha(1 - _dragView.getY() / getBottom()).setDuration(100).start();
        _bottomView.animate().y(getHeight() - _bottomView.getHeight()).setDuration(100).start();
        _dragView.animate().y(getHeight() / 2 - _dragView.getHeight() / 2).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DraggableView.this.setBackgroundColor(_originalBackground);
                DraggableView.this.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    private void _exit() {
        // Both views slide to the bottom edge over 200 ms, and only after that does the exit
        // delegate run.
        this.animate().alpha(1 - _dragView.getY() / getBottom()).setDuration(200).start();
        _bottomView.animate().y(getBottom()).setDuration(200).start();
        _dragView.animate().y(getBottom()).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (_onExitListener != null) {
                    // Here this is the animator listener, not the DraggableView; the attach
                    // delegate, by contrast, receives the view.
                    _onExitListener.execute(this, null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this._onMoveListener = listener;
    }

    public void setOnExitListener(Delegate listener) {
        this._onExitListener = listener;
    }

    public void setOnAttachToWindowListener(Delegate listener) {
        _onAttachToWindowListener = listener;
    }

    public OnTouchListener getOnTouchListener() {
        return _onTouchListener;
    }

    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
        // Disabling removes the drag touch listener, and enabling puts the saved one back. This
        // must run after onFinishInflate, once _dragView has been found.
        OnTouchListener listener = isEnable ? _onTouchListener : null;
        _dragView.setOnTouchListener(listener);
    }
}
