package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import drataren.workmates.shared.ui.scrolling.ObservableNestedScrollView;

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
