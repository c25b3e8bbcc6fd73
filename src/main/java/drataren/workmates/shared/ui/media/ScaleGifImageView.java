/*
 * Pinch-zooms an animated image: each touch goes to a ScaleGestureDetector, whose listener
 * multiplies a running scale, clamps it and applies it as the image matrix. Each constructor
 * builds the detector through initialize after the base constructor runs.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

public class ScaleGifImageView extends AnimateImageView {
    protected ScaleGestureDetector scaleGestureDetector;

    /**
     * Running zoom, kept between 1 and 5 by the listener.
     */
    protected float scale = 1f;

    protected int imageWidth, imageHeight;

    protected Matrix matrix = new Matrix();

    public ScaleGifImageView(Context context) {
        super(context);
        initialize(context);
    }

    public ScaleGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ScaleGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    protected void initialize(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // Layout params may hold MATCH_PARENT or WRAP_CONTENT constants rather than pixel
            // sizes.
            imageWidth = lp.width;
            imageHeight = lp.height;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of each gesture after its first touch.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector) {
            scale *= scaleDetector.getScaleFactor();

            // At 4 with a factor of 1.5 the product 6 is cut to 5; zooming out stops at 1.
            scale = Math.max(1f, Math.min(scale, 5.0f));

            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
            return true;
        }
    }
}
