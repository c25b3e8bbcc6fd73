/*
 * A custom toggle that shows a bordered box holding a title when unchecked and shrinks to a small
 * square with a check icon when checked. The constructor reads the initial state and text from XML
 * attributes and inflates the inner layout. The full width is known only once the view is
 * attached, when onAttachedToWindow records it and draws the resting state. setChecked changes the
 * state either instantly through renderUI or through _executeAnimation, which chains ValueAnimator
 * phases through completion delegates, and then notifies the checked-change delegate.
 */
package drataren.workmates.invite.models;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.CheckBoxWrapper;

public class CheckBox extends RelativeLayout implements View.OnClickListener, CheckBoxWrapper {
    /**
     * Overshoot in dp: it is subtracted from the resting width and reached again by the unchecked
     * animation; the checked animation repeats it as a literal 6.
     */
    private final int DELTA = 6;
    /**
     * Size in dp of the collapsed checked square and of the resting height; the animations bulge
     * to 30dp.
     */
    private final int MIN_HEIGHT_DP = 24;

    private Context _context;
    private FrameLayout _viewCheckbox;
    private TextView _txtTitle;
    private ImageView _imgChecked;

    private boolean _isChecked;
    private String _title;
    private Delegate<Boolean> _onCheckedChange;
    private Delegate<Object> _onSendFail;

    /**
     * Resting unchecked width in px, set only in onAttachedToWindow and 0 before that.
     */
    private int _maxWidthPixel;
    private int _minHeightPixel;
    private int _maxHeightPixel;
    /**
     * DELTA converted to px, for example 12 at a display density of 2.
     */
    private int deltaPixel;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        _context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
        _isChecked = a.getBoolean(R.styleable.CheckBox_isChecked, false);
        _title = a.getString(R.styleable.CheckBox_text);
        a.recycle();

        // Inflating with this view as root attaches the layout directly, so the findViewById calls
        // in _init search this view's own children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.checkbox_customized_view, this);

        _init(v);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The width is read from the layout params, so the XML must give an exact pixel width.
        // Subtracting deltaPixel leaves headroom: for example, 200px minus 12px gives a resting
        // width of 188px, which the unchecked animation overshoots back to 200px.
        _maxWidthPixel = getLayoutParams().width - deltaPixel;

        renderUI();
    }

    private void _init(View view) {
        deltaPixel = _getPixels(DELTA);

        _viewCheckbox = (FrameLayout) findViewById(R.id.viewCheckbox);
        _viewCheckbox.setOnClickListener(this);

        _txtTitle = (TextView)findViewById(R.id.txtCheckbox);
        _txtTitle.setText(_title);

        _imgChecked = (ImageView) view.findViewById(R.id.imgChecked);

        _minHeightPixel = _getPixels(MIN_HEIGHT_DP);
        _maxHeightPixel = _getPixels(30);
    }

    private void renderUI() {
        // Applies the resting state without animation: checked collapses the box to a square of
        // _minHeightPixel and shows only the icon; unchecked restores the full width and shows
        // only the title.
        ViewGroup.LayoutParams layoutParams = _viewCheckbox.getLayoutParams();
        layoutParams.width = _isChecked ? _minHeightPixel : _maxWidthPixel;
        _viewCheckbox.setLayoutParams(layoutParams);

        _imgChecked.clearAnimation();
        _imgChecked.setVisibility(_isChecked ? VISIBLE : INVISIBLE);

        _txtTitle.clearAnimation();
        _txtTitle.setVisibility(_isChecked ? INVISIBLE : VISIBLE);

        // The box background must be a GradientDrawable; its border is 2px, green when checked and
        // blue when unchecked.
        GradientDrawable drawable = (GradientDrawable)_viewCheckbox.getBackground();
        drawable.setStroke(2, _context.getResources().getColor(_isChecked ? R.color.darkGreen : R.color.blue900));
        _viewCheckbox.setBackground(drawable);
    }

    private int _getPixels(int unit) {
        // Converts dp to px using the display density and truncates the result; 24dp at density
        // 1.5 gives 36px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit, _context.getResources().getDisplayMetrics());
    }

    private void _executeAnimation(boolean isChecked) {
        _txtTitle.setVisibility(VISIBLE);
        _imgChecked.setVisibility(VISIBLE);

        if (isChecked) {
            // expand width
            final int startWidth = _viewCheckbox.getWidth();

            // Checked path: the width first grows by 6dp in 100ms, then the border turns green and
            // the width shrinks to the square size in 200ms. Meanwhile the height bulges from 24dp
            // to 30dp and back over the same 300ms.
            final int endWidth = startWidth + _getPixels(6);
            _sizeAnimation(_viewCheckbox, true, startWidth, endWidth, 100, new Delegate() {
                @Override
                public void execute(Object sender, Object argument) {
                    GradientDrawable drawable = (GradientDrawable)_viewCheckbox.getBackground();
                    drawable.setStroke(2, _context.getResources().getColor(R.color.darkGreen));
                    _viewCheckbox.setBackground(drawable);

                    _sizeAnimation(_viewCheckbox, true, endWidth, _minHeightPixel, 200, null);
                }
            });
            // expand height
            _sizeAnimation(_viewCheckbox, false, _minHeightPixel, _maxHeightPixel, 100, new Delegate() {
                @Override
                public void execute(Object sender, Object argument) {
                    _sizeAnimation(_viewCheckbox, false, _maxHeightPixel, _minHeightPixel, 200, null);
                }
            });

            // animate text
            _txtTitle.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.checkbox_text));
            // animate icon
            _imgChecked.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.checkbox_icon));
        }
        else {
            // expand width
            _sizeAnimation(_viewCheckbox, true, _minHeightPixel, _maxWidthPixel + deltaPixel, 200, new Delegate() {
                @Override
                public void execute(Object sender, Object argument) {
                    // Unchecked path runs in reverse: the width grows from the square to the full
                    // layout width in 200ms, the border turns blue here, then the width settles
                    // back by deltaPixel in 100ms.
                    GradientDrawable drawable = (GradientDrawable)_viewCheckbox.getBackground();
                    drawable.setStroke(2, _context.getResources().getColor(R.color.blue900));
                    _viewCheckbox.setBackground(drawable);

                    _sizeAnimation(_viewCheckbox, true, _maxWidthPixel + deltaPixel, _maxWidthPixel, 100, null);
                }
            });
            // expand height
            _sizeAnimation(_viewCheckbox, false, _minHeightPixel, _maxHeightPixel, 200, new Delegate() {
                @Override
                public void execute(Object sender, Object argument) {
                    _sizeAnimation(_viewCheckbox, false, _maxHeightPixel, _minHeightPixel, 100, null);
                }
            });

            // animate text
            _txtTitle.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.checkbox_text_rollback));
            // animate icon
            _imgChecked.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.checkbox_icon_rollback));
        }
    }

    private void _sizeAnimation(final ViewGroup viewGroup, final boolean isWidthType, int startValue, int endValue, int duration, final Delegate finish) {
        // Animates one dimension by rewriting the layout params on every frame; isWidthType picks
        // width or height, and the finish delegate, run at the end, starts the next phase.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                if(isWidthType)
                    layoutParams.width = value;
                else
                    layoutParams.height = value;
                viewGroup.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(duration);

        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finish != null)
                    finish.execute(null, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setChecked(Boolean value) {
        // Acts only when the value differs and the view is enabled, so repeated calls and calls
        // while disabled fire no callback. A null value throws when it is unboxed for the
        // comparison.
        if (value != _isChecked && isEnabled()) {
            _isChecked = value;

            renderUI();

            // The listener receives this view as the sender and the new state as the argument.
            if (_onCheckedChange != null)
                _onCheckedChange.execute(this, _isChecked);
        }
    }

    public void setChecked(Boolean value, Boolean animation) {
        if (value != _isChecked && isEnabled()) {
            _isChecked = value;

            // The state updates at once while the visuals catch up, so isChecked already reports
            // the new value during the animation.
            if (animation) {
                _executeAnimation(_isChecked);
            } else {
                renderUI();
            }

            if (_onCheckedChange != null)
                _onCheckedChange.execute(this, _isChecked);
        }
    }

    @Override
    public void setOnCheckedChangeListener(Delegate<Boolean> checkedChangeListener) {
        _onCheckedChange = checkedChangeListener;
    }

    public void setOnSendFailListener(Delegate<Object> listener) {
        _onSendFail = listener;
    }

    @Override
    public boolean isChecked() {
        return _isChecked;
    }
}
