/*
 * Draws a rounded, bordered progress bar whose fill covers a fraction of the width, with a bold
 * child label showing that fraction as a percentage. setPercentValue stores the fraction, sets the
 * label text and measures it. onLayout turns the fraction into a fill width and decides whether
 * the label fits inside the fill. onDraw clips to the rounded shape, then paints the border and
 * the fill, so a new value appears after the next layout pass.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class PercentTextView extends FrameLayout {
    private final Paint _paint = new Paint();
    private final int _border = UIHelper.convertDpToPx(getResources(), 1);
    private final int _radius = UIHelper.convertDpToPx(getResources(), 4);
    private final int _padding = UIHelper.convertDpToPx(getResources(), 8);
    private int _percentColor = getResources().getColor(R.color.colorPrimary);
    private final int _borderColor = getResources().getColor(R.color.line_separate_color);

    /**
     * Fraction in 0..1 from setPercentValue; onLayout converts it into _percentWidth in pixels,
     * and _textWidth is the measured label width used to place the label.
     */
    private float _percent;
    private int _percentWidth;
    private int _textWidth;
    private TextView _txtPercent;

    public PercentTextView(Context context) {
        this(context, null);
    }

    public PercentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; without this call the border and fill would never
        // be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Creates the label once after inflation; the null check stops a second call from adding
        // another label.
        if (_txtPercent == null) {
            _txtPercent = new TextView(getContext());
            _txtPercent.setGravity(Gravity.CENTER_VERTICAL);
            _txtPercent.setTypeface(Typeface.DEFAULT_BOLD);
            _txtPercent.setTextSize(12);

            addView(_txtPercent);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: 200 px wide at 0.3 gives a 60 px fill.
        _percentWidth = Math.round((right - left) * _percent);

        // The label sits inside the fill in white only when the fill is at least the text width
        // plus padding on both sides; otherwise it starts past the fill end in the normal text
        // color. With 16 px padding and a 30 px label, a 60 px fill is under 62, so the label
        // starts at 76 px.
        boolean isOutside = _percentWidth < _textWidth + _padding * 2;
        int leftPadding = isOutside ? _percentWidth + _padding : _padding;
        _txtPercent.setPadding(leftPadding, 0, _padding, 0);
        _txtPercent.setTextColor(getResources().getColor(isOutside ? R.color.text_primary_color : R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Clipping comes first so the border and fill both get rounded corners; the fill is drawn
        // last and covers the border where they overlap.
        _drawPath(canvas, width, height);
        _drawBorder(canvas, width, height);
        _drawPercent(canvas, _percentWidth, height);
    }

    private void _drawPath(Canvas canvas, int width, int height) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, width, height);
        float[] radius = new float[]{_radius, _radius, _radius, _radius,
                _radius, _radius, _radius, _radius};

        path.addRoundRect(rect, radius, Path.Direction.CW);

        canvas.clipPath(path);
    }

    private void _drawBorder(Canvas canvas, int width, int height) {
        _paint.setXfermode(null);
        _paint.setColor(_borderColor);
        _paint.setStrokeWidth(_border);
        _paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(0, 0, width, height), _radius, _radius, _paint);
    }

    private void _drawPercent(Canvas canvas, int width, int height) {
        _paint.setXfermode(null);
        _paint.setColor(_percentColor);
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(0, 0, width, height), _paint);
    }

    public void setPercentColor(int color) {
        _percentColor = color;
    }

    public void setPercentValue(float percent) {
        // ignore invalid percent
        if (percent > 1 || percent < 0) return;

        // Rounds to the nearest whole percent, e.g. 0.456 becomes 46%.
        int value = Math.round(100 * percent);
        String text = value + "%";

        _percent = percent;
        _txtPercent.setText(text);
        // Measured with the label's bold typeface and size, so the fit test in onLayout matches
        // what is drawn.
        _textWidth = UIHelper.measureTextWidth(text, _txtPercent.getTextSize(), Typeface.DEFAULT_BOLD);
    }
}
