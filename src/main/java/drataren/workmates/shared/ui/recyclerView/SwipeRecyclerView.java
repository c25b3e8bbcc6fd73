/*
 * Lets a row of the list be swiped open or shut by dragging across it, while vertical drags still
 * scroll the list. On ACTION_DOWN it finds the SwipeLayout under the finger and saves its open
 * state, animation duration and action width in fields. Later events of the same gesture read
 * those fields. Drags in the toggle direction move the layout and keep the list from taking the
 * gesture. On release, a drag longer than 32dp toggles the layout; a shorter one snaps it back.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import drataren.workmates.shared.ui.view.SwipeLayout;
import drataren.workmates.shared.utilities.UIHelper;

public class SwipeRecyclerView extends RecyclerView
{
	public SwipeRecyclerView(Context context)
	{
		this(context, null);
	}

	public SwipeRecyclerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Minimum horizontal travel, in pixels, for a release to toggle the row rather than snap
		// it back.
		gapWidth = UIHelper.convertDpToPx(getResources(), 32);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean isIntercept;
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Reset per gesture so that isCancel and finishSwipe from the last gesture do not
				// leak into this one.
				moveWidth = 0;
				isCancel = false;
				beginX = ev.getX();
				beginY = ev.getY();
				finishSwipe = false;
				swipeLayout = getSwipeLayout(beginX, beginY);
				hasSwipe = (swipeLayout != null && swipeLayout.hasSwipe());
				if(hasSwipe)
				{
					hasShow = swipeLayout.hasShow();
					duration = swipeLayout.getDuration();
					actionWidth = swipeLayout.getActionWidth();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if(hasSwipe)
				{
					int x = (int)(ev.getX() - beginX);
					// Only drags toward the other state count: leftward when closed, rightward
					// when open.
					if(isInSwipe(x))
					{
						// The value ends up between 0 (closed) and actionWidth (open). With
						// actionWidth 200, a closed row dragged 50px left gives 50; an open row
						// dragged 50px right gives 150.
						x = hasShow ? (actionWidth - x) : Math.abs(x);
						x = x < 0 ? 0 : Math.min(x, actionWidth);
						if(moveWidth != x)
						{
							moveWidth = x;
							swipeLayout.swipeX(x);
						}
						// Returning false here, before reaching super, stops the list from
						// intercepting and scrolling while the row is being dragged.
						return false;
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				finishSwipe = true;
				if(hasSwipe)
				{
					int x = (int)(ev.getX() - beginX);
					if(Math.abs(x) > gapWidth && isInSwipe(x))
					{
						// Animates the rest of the way. For a closed row dragged to 150 of 200,
						// the remaining 50 is timed as a quarter of the full duration.
						x = actionWidth - moveWidth;
						int duration = computeDuration(x);
						swipeLayout.toggleAction(!hasShow, duration);
						isCancel = true;
					}
					else if(moveWidth > 0)
					{
						int duration = computeDuration(moveWidth);
						x = hasShow ? actionWidth : 0;
						swipeLayout.swipeX(x, duration);
					}
				}
				break;
			}
			default:
			{
				break;
			}
		}

		// A toggled swipe consumes the rest of the gesture
		isIntercept = isCancel;
		if(!isIntercept)
		{
			isIntercept = super.onInterceptTouchEvent(ev);
			// If the list takes over mid-drag, for example to scroll vertically, the half-dragged
			// row is animated back to its starting state.
			if(isIntercept && !finishSwipe && moveWidth > 0)
			{
				int duration = computeDuration(moveWidth);
				int x = hasShow ? actionWidth : 0;
				swipeLayout.swipeX(x, duration);
			}
		}
		return isIntercept;
	}

	protected int computeDuration(int width)
	{
		// Scales the full duration by the share of actionWidth still to travel: 50 of 200 with
		// duration 300 gives 75.
		return (int)(width * 1.0f / actionWidth * duration);
	}

	protected SwipeLayout getSwipeLayout(float x, float y)
	{
		View layout = findChildViewUnder(x, y);
		if(layout instanceof SwipeLayout)
			return (SwipeLayout)layout;

		// Also accepts a row whose first child is the SwipeLayout.
		if(layout instanceof ViewGroup)
			layout = ((ViewGroup)layout).getChildAt(0);

		if(layout instanceof SwipeLayout)
			return (SwipeLayout)layout;

		return null;
	}

	protected boolean isInSwipe(int moveX)
	{
		return (hasShow && moveX > 0) || (!hasShow && moveX < 0);
	}

	protected float beginX;
	protected float beginY;
	protected int gapWidth;
	protected boolean hasSwipe;
	protected boolean hasShow;
	protected boolean isCancel;
	protected int duration;
	protected int moveWidth;
	protected int actionWidth;
	protected boolean finishSwipe;
	protected SwipeLayout swipeLayout;
}
