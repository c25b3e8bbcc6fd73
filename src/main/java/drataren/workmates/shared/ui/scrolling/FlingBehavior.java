/*
 * An AppBarLayout behavior that changes the consumed flag of nested flings before handing them to
 * the base behavior. For scrolling views, it marks a fling as consumed when it moves downward
 * through content or when the content is not at its top. It is attached through the two-argument
 * constructor when inflated from layout XML.
 */
package drataren.workmates.shared.ui.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ScrollingView;

import com.google.android.material.appbar.AppBarLayout;

public class FlingBehavior extends AppBarLayout.Behavior
{
	private static final int TOP_CHILD_FLING_THRESHOLD = 3;
	private boolean isPositive;

	public FlingBehavior() {

	}

	public FlingBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
								 View target, float velocityX, float velocityY, boolean consumed)
	{
		if (target instanceof ScrollingView)
		{
			ScrollingView scrollingView = (ScrollingView) target;
			// Only targets that implement ScrollingView, such as RecyclerView or NestedScrollView,
			// get the flag rewritten; others pass the caller's value through unchanged.
			consumed = velocityY > 0 || scrollingView.computeVerticalScrollOffset() > 0;
		}

		return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
								  View target, int dx, int dy, int[] consumed)
	{
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
		isPositive = dy > 0;
	}
}
