/*
 * Expands or collapses a view by animating its layout height between zero and its measured height.
 * The duration is one millisecond per dp of height. toggleView builds both animations but starts
 * only the one selected by expand.
 */
package drataren.workmates.shared.utilities.Animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnim
{
    public static void toggleView(final View view, boolean expand)
    {
        Animation zoomAnimation = new Animation() {
            // The target is the measured height at call time. An unmeasured view gives 0, so the
            // expansion lasts 0ms and the view ends at WRAP_CONTENT.
            int targetHeight = view.getMeasuredHeight();
            { setDuration(); }
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = 1;
                view.setVisibility(View.VISIBLE);
                // On the last frame the fixed pixel height is replaced by WRAP_CONTENT, so the
                // view settles at its natural size and can later resize with its content.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
                setDuration();
            }

            public void setDuration() {
                // Converts pixels to dp and uses that number as milliseconds. For example, 300px
                // at density 2 gives 150ms.
                int duration = (int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density);
                setDuration(duration);
            }
            @Override
            public boolean willChangeBounds() { return true; }
        };
        Animation collapse = new Animation() {
            int initialHeight = view.getMeasuredHeight();
            { setDuration(); }
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view becomes GONE rather than being left at height 0.
                if(interpolatedTime == 1) view.setVisibility(View.GONE);
                else {
                    // For example, an initial height of 200 at interpolated time 0.25 gives 200 -
                    // 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
                setDuration();
            }
            public void setDuration() {
                int duration = (int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density);
                setDuration(duration);
            }
            @Override
            public boolean willChangeBounds() { return true; }
        };

        view.startAnimation( !expand ? collapse : zoomAnimation );
    }
}
