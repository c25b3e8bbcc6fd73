/*
 * Runs the drawable's animation while the view is in use: an Animatable drawable is started when
 * it is set or when the view attaches, and stopped when the view detaches.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimateImageView extends ImageView {

    public AnimateImageView(Context context) {
        super(context);
    }

    public AnimateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // This starts the animation even while the view is detached; the next detach stops it.
        super.setImageDrawable(drawable);

        _showAnimate(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        _showAnimate(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        _showAnimate(false);

        super.onDetachedFromWindow();
    }

    /**
     * Drawables that are not Animatable are ignored. The isRunning checks keep a running animation
     * from being restarted and skip stopping one that is not running.
     */
    private void _showAnimate(boolean isShow) {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            Animatable ad = (Animatable) drawable;

            if (isShow && !ad.isRunning()) {
                ad.start();
            } else if (!isShow && ad.isRunning()) {
                ad.stop();
            }
        }
    }
}
