/*
 * Animated image view that clips each frame to a rectangle with 8 dp rounded corners before the
 * superclass draws it.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import drataren.workmates.shared.ui.media.AnimateImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class RoundGifImageView extends AnimateImageView {
    private int _radius = 0;
    private final Path _path = new Path();

    public RoundGifImageView(Context context) {
        this(context, null);
    }

    public RoundGifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _radius = UIHelper.convertDpToPx(getResources(), 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw from the current size so the clip follows resizes; the path object
        // is reset and reused rather than allocated each time.
        float[] radius = new float[]{_radius, _radius, _radius, _radius, _radius, _radius, _radius, _radius};
        _path.reset();
        _path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, Path.Direction.CW);

        // The clip must come before super.onDraw, since clipping only affects drawing done after
        // it.
        canvas.clipPath(_path);
        super.onDraw(canvas);
    }
}
