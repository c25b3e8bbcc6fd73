/*
 * Animates a view's layout width and height linearly from its size at construction to the given
 * targets, writing each frame's size into its layout params. The start size comes from getWidth
 * and getHeight when the object is created, so an unlaid-out view starts from 0.
 */
package drataren.workmates.shared.utilities.Animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/*
* Usage:
        ResizeAnimation a = new ResizeAnimation(view, newWidth, newHeight);
        a.setDuration(500);
        view.startAnimation(a);
* */
public class ResizeAnimation extends Animation
{
    private View _view;
    private int _fromHeight;
    private int _fromWidth;
    private int _toHeight;
    private int _toWidth;

    public ResizeAnimation (View view, int toWidth, int toHeight) {
        _view = view;
        _fromWidth = view.getWidth();
        _fromHeight = view.getHeight();
        _toWidth = toWidth;
        _toHeight = toHeight;
    }

    @Override
    protected void applyTransformation (float interpolatedTime, Transformation t) {
        // For example, a width going from 100 to 300 at interpolated time 0.5 gives 100 + 200 ×
        // 0.5 = 200. Each dimension is truncated separately.
        int newWidth = _fromWidth + (int)((_toWidth - _fromWidth) * interpolatedTime);
        int newHeight = _fromHeight + (int)((_toHeight - _fromHeight) * interpolatedTime);
        _refreshSize(newWidth, newHeight);
    }

    @Override
    public void initialize (int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds () {
        return true;
    }

    /**
     * The view's existing params are changed in place, and requestLayout makes the new size take
     * effect on the next layout pass.
     */
    private void _refreshSize(final int newWidth, final int newHeight) {
        ViewGroup.LayoutParams layoutParams = _view.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        _view.requestLayout();
    }
}
