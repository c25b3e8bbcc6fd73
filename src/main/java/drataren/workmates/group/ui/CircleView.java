/*
 * Draws a filled circle centred in the view and inset by the ring width, then a ring over its edge
 * when a stroke width is set. Each setter changes one paint and invalidates, so the next onDraw
 * uses the new value.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with an optional ring, sized to the view.
 */
public class CircleView extends View {
    private final Paint _fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _fillPaint.setStyle(Paint.Style.FILL);
        _fillPaint.setColor(Color.GRAY);
        _strokePaint.setStyle(Paint.Style.STROKE);
        // With the ring colour transparent, no ring shows even after a width is set, until
        // setStrokeColor gives it a colour.
        _strokePaint.setColor(Color.TRANSPARENT);
    }

    public void setStrokeWidth(int width) {
        _strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        _strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        _fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = _strokePaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is the smaller half-size minus the full stroke width; e.g. a 100x80 view with
        // stroke 4 gives cx 50, cy 40 and radius 36.
        float radius = Math.min(cx, cy) - stroke;
        canvas.drawCircle(cx, cy, radius, _fillPaint);
        // The ring's path sits at radius + stroke/2 and the stroke covers half on each side, so in
        // the example its band spans 36 to 40 and just meets the view's shorter edge.
        if (stroke > 0)
            canvas.drawCircle(cx, cy, radius + stroke / 2f, _strokePaint);
    }
}
