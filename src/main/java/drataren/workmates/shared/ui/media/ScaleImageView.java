/*
 * Keeps one Matrix as the image transform. setZoom rebuilds it from scratch, and each pinch step
 * multiplies onto it, while _scale tracks the zoom relative to the fitted image so that pinches
 * stay within the 1x to 5x clamp. Every touch goes through the scale detector first, and
 * multi-finger touches are consumed here.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that the user zooms with two fingers (from 1x to 5x). setZoom fits the image in
 * the view and zooms it around a point given as fractions of the view size.
 */
public class ScaleImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 5f;

    private final Matrix _matrix = new Matrix();
    private ScaleGestureDetector _detector;
    private float _scale = 1f;

    public ScaleImageView(Context context) {
        super(context);
        initialize(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        _detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the accumulated scale, then turns it back into a step factor so postScale
                // stays in step with _scale. For example, at _scale 4 with a gesture factor of
                // 1.5, newScale is 5 and the factor is 1.25.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, _scale * detector.getScaleFactor()));
                float factor = newScale / _scale;
                _scale = newScale;
                // Scaling around the gesture focus keeps the point between the fingers fixed on
                // screen.
                _matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(_matrix);
                return true;
            }
        });
    }

    public void setZoom(float scale, float focusX, float focusY, ScaleType scaleType) {
        setScaleType(scaleType);
        Drawable drawable = getDrawable();
        if (getWidth() == 0 || getHeight() == 0) {
            // Not laid out yet: zoom once the size is known.
            post(() -> setZoom(scale, focusX, focusY, scaleType));
            return;
        }
        // Without a drawable of positive size, the fit step is skipped and the zoom applies to the
        // unfitted image.
        _matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Example: a 200x100 image in a 400x400 view fits at min(2, 4) = 2, which gives
            // 400x200; it is then shifted by (0, 100) to centre it.
            float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
            _matrix.setScale(fit, fit);
            _matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
        }
        _scale = scale;
        // focusX and focusY are fractions of the view size, so 0.5, 0.5 zooms around the centre;
        // this scale is not clamped to 1..5.
        _matrix.postScale(scale, scale, getWidth() * focusX, getHeight() * focusY);
        setImageMatrix(_matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _detector.onTouchEvent(event);
        // While a pinch runs, or with more than one finger down, the event stops here and the base
        // ImageView handling is skipped.
        if (_detector.isInProgress() || event.getPointerCount() > 1) return true;
        return super.onTouchEvent(event);
    }
}
