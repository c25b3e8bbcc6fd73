/*
 * Ratio-sized image view that can round its top and bottom corners separately and paint a solid
 * color behind the image. Radii come from XML attributes in pixels. Each draw clips to a rounded
 * path built from the current size, fills it with the round color if one is set, then lets the
 * image draw inside the clip.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import drataren.workmates.R;

public class RoundRatioImageView extends RatioImageView {
    private final Paint _paint = new Paint();
    private int _roundColor;
    private float _bottomRadius;
    private float _topRadius;

    public RoundRatioImageView(Context context) {
        this(context, null);
    }

    public RoundRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRatioImageView);
            _bottomRadius = ta.getDimension(R.styleable.RoundRatioImageView_bottom_radius, 0);
            _topRadius = ta.getDimension(R.styleable.RoundRatioImageView_top_radius, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = getPath();
        if (path != null) {
            canvas.clipPath(path);
        }

        // A color of 0 means none; because it is drawn after the clip, the backing color follows
        // the rounded corners.
        if (_roundColor != 0) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), _paint);
        }

        super.onDraw(canvas);
    }

    private Path getPath() {
        // With no positive radius the view draws unclipped.
        if (_topRadius <= 0 && _bottomRadius <= 0)
            return null;

        Path path = new Path();
        float[] radius = new float[8];
        // The array holds x and y radii for top-left, top-right, bottom-right and bottom-left in
        // that order, so slots 0 to 3 are the top corners and 4 to 7 the bottom; a non-positive
        // radius leaves those corners square.
        if (_topRadius > 0) {
            radius[0] = _topRadius;
            radius[1] = _topRadius;
            radius[2] = _topRadius;
            radius[3] = _topRadius;
        }

        if (_bottomRadius > 0) {
            radius[4] = _bottomRadius;
            radius[5] = _bottomRadius;
            radius[6] = _bottomRadius;
            radius[7] = _bottomRadius;
        }

        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, Path.Direction.CW);
        return path;
    }

    public void setRoundColor(int color) {
        _roundColor = color;
        _paint.setColor(color);
    }
}
