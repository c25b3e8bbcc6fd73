/*
 * A NestedScrollView that passes its vertical scroll position and the start and end of touch drags
 * to a single Callbacks listener. Callers can stop it from intercepting touches meant for its
 * children. With interception off it scrolls only on events that no child consumes.
 */
package drataren.workmates.shared.ui.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class ObservableNestedScrollView extends NestedScrollView
{
	private boolean _isInterceptOnTouch;

	public ObservableNestedScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// There is only one listener; setCallbacks replaces it, and passing null turns off all
		// reports.
		if(mCallbacks != null)
		{
			mCallbacks.onScrollChanged(t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mCallbacks != null)
		{
			// The masked action keeps secondary pointer events from hiding the action.
			// Pointer-down and pointer-up events reach none of the cases and are not reported.
			switch (ev.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					// Start dragging
					mCallbacks.onDownMotionEvent();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Stop dragging
					mCallbacks.onUpOrCancelMotionEvent();
					break;
			}
		}

		// Runs whether or not a listener is set, so scrolling still works.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev)
	{
		// When the flag is true this always returns false, so child views keep every touch they
		// consume.
		return !_isInterceptOnTouch && super.onInterceptTouchEvent(ev);
	}

	@Override
	public int computeVerticalScrollRange()
	{
		return super.computeVerticalScrollRange();
	}

	public void setCallbacks(Callbacks listener)
	{
		mCallbacks = listener;
	}

	public void setInterceptOnTouch(final boolean value)
	{
		this._isInterceptOnTouch = value;
	}

	private Callbacks mCallbacks;
	public interface Callbacks
	{
		public void onScrollChanged(int scrollY);
		public void onDownMotionEvent();
		public void onUpOrCancelMotionEvent();
	}
}
