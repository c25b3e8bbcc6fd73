/*
 * Draws a horizontal bar with rounded corners: a background color across the full width and a
 * primary-colored fill from the left edge covering the stored fraction. setPercent clamps the
 * fraction and onDraw paints from it.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class PercentView extends View {
    private float _percent;
    private final Path _path = new Path();
    private final Paint _paint = new Paint();
    private final int _radius = UIHelper.convertDpToPx(getResources(), 4);
    private final int _bgColor = getResources().getColor(R.color.bg_percent_color);
    private final int _percentColor = getResources().getColor(R.color.colorPrimary);

    public PercentView(Context context) {
        this(context, null);
    }

    public PercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        _path.reset();
        _path.addRoundRect(new RectF(0, 0, width, height), new float[]{
                _radius, _radius, _radius, _radius,
                _radius, _radius, _radius, _radius
        }, Path.Direction.CW);

        // Clipping to the rounded path before both rects gives the background and the fill the
        // same rounded corners.
        canvas.clipPath(_path);

        _paint.setColor(_bgColor);
        canvas.drawRect(0, 0, width, height, _paint);

        _paint.setColor(_percentColor);
        // Fill width is the fraction of the current width, e.g. 0.25 of 300 px gives 75 px.
        canvas.drawRect(0, 0, Math.round(_percent * width), height, _paint);
    }

    public void setPercent(float percent) {
        // Clamps to 0..1, so -0.2 becomes 0 and 1.5 becomes 1.
        if (percent < 0)
            percent = 0;

        _percent = percent > 1
                ? 1
                : percent;
    }
}
