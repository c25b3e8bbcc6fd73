/*
 * A FrameLayout that shows a loading shimmer by repeatedly sliding a gradient strip across its
 * width. The strip is created in onFinishInflate, so it exists only when the layout is inflated
 * from XML. Two conditions must hold before the sweep starts: startAnimation has set
 * _isStartAnimation, and a layout pass has given the view a non-zero width. onLayout checks again
 * on every pass, so calling startAnimation before layout still works. finishAnimation, or
 * detaching from the window, cancels the sweep and hides the strip.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import drataren.workmates.R;

public class LoadingLayout extends FrameLayout {
    private View _loadingView;
    private float _loadingWidth;
    private int _startOffset;
    private boolean _reverse;
    /**
     * Milliseconds per sweep; no attribute sets it.
     */
    private int _duration = 800;
    private boolean _isStartAnimation;
    private Animation animation;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getDimension returns pixels, and the defaults are 100 px wide with a 100 ms start
        // offset. A layout created in code without attributes leaves the width and offset at 0.
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout);
            _loadingWidth = ta.getDimension(R.styleable.LoadingLayout_loading_width, 100f);
            _startOffset = ta.getInt(R.styleable.LoadingLayout_start_offset, 100);
            _reverse = ta.getBoolean(R.styleable.LoadingLayout_reverse, false);
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (_loadingView == null) {
            _loadingView = new FrameLayout(getContext());

            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams((int) _loadingWidth, LayoutParams.MATCH_PARENT);
            // A negative start margin equal to the strip width places the strip just off the left
            // edge before it moves.
            lp.setMarginStart(-(int) _loadingWidth);
            _loadingView.setLayoutParams(lp);
            _loadingView.setBackgroundResource(R.drawable.loading_gradient_background);
            addView(_loadingView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onLayout runs on every layout pass. _startAnimation skips the strip while it still has
        // an animation, so the sweep does not restart each time.
        _startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels and hides the strip but leaves _isStartAnimation set. After the view is attached
        // again, the next layout pass starts the sweep again.
        _finishAnimation();
        super.onDetachedFromWindow();
    }

    private void _startAnimation() {
        if (getWidth() == 0 || !_isStartAnimation)
            return;

        if (_loadingView != null && _loadingView.getAnimation() == null) {
            // The offsets are relative to the strip's laid-out position, which is already one
            // strip width left of the edge. For a 400 px layout and a 100 px strip, the strip's
            // left edge moves from -200 to 400, so it leaves the view completely on the right.
            animation = new TranslateAnimation(-_loadingWidth, getWidth() + _loadingWidth, 0, 0);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setStartOffset(_startOffset);
            animation.setDuration(_duration);
            // With reverse set, the strip sweeps back and forth instead of jumping back to the
            // left after each pass.
            if (_reverse)
                animation.setRepeatMode(Animation.REVERSE);

            _loadingView.setVisibility(View.VISIBLE);
            _loadingView.startAnimation(animation);
        }
    }

    private void _finishAnimation() {
        // A layout that was never started has nothing to cancel, so detaching it does nothing.
        if (!_isStartAnimation)
            return;

        if (animation != null) {
            animation.cancel();
        }

        if (_loadingView != null) {
            // Clearing the animation lets a later _startAnimation pass its getAnimation() == null
            // check and start a new sweep.
            _loadingView.setAnimation(null);
            _loadingView.setVisibility(View.GONE);
        }
    }

    public void startAnimation() {
        _isStartAnimation = true;
        _startAnimation();
    }

    /**
     * The sweep is stopped before the flag is cleared because _finishAnimation returns early when
     * the flag is false.
     */
    public void finishAnimation() {
        _finishAnimation();
        _isStartAnimation = false;
    }

    public void toggleAnimation(boolean start) {
        if (start) {
            startAnimation();
        } else {
            finishAnimation();
        }
    }
}
