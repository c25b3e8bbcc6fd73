package drataren.workmates.shared.ui.scrolling;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A scroll view that reports its vertical offset and touches to its Callbacks.
 */
public class ObservableScrollView extends ObservableNestedScrollView
{
	public ObservableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
