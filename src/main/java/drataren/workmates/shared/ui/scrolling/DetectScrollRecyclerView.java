/*
 * Reports when a RecyclerView crosses a scroll threshold. It adds up every vertical delta, and the
 * listener is told the state only when it flips. The state is false only while scrolling down with
 * a total of at least scrollHeight. Any upward scroll makes it true again.
 */
package drataren.workmates.shared.ui.scrolling;

import androidx.recyclerview.widget.RecyclerView;

public class DetectScrollRecyclerView extends RecyclerView.OnScrollListener
{
	public DetectScrollRecyclerView(final int scrollHeight, final IDetectScrollRecyclerView detectScrollRecyclerView)
	{
		super();
		this.scrollHeight = scrollHeight;
		this.detectScrollRecyclerView = detectScrollRecyclerView;
	}

	@Override
	public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy)
	{
		// The total keeps growing even while allowScrollChanged returns false.
		_totalScrolled = _totalScrolled + dy;

		if (detectScrollRecyclerView != null && detectScrollRecyclerView.allowScrollChanged())
		{
			// With scrollHeight 100: dy 60 gives total 60, so true and no call. dy 50 gives total
			// 110, so false is reported. dy -5 reports true again.
			boolean isScrollChanged = !(dy > 0 && _totalScrolled >= scrollHeight);
			if (_isScrollChanged != isScrollChanged)
			{
				_isScrollChanged = isScrollChanged;
				detectScrollRecyclerView.scrollChanged(isScrollChanged);
			}
		}
	}

	protected final int scrollHeight;
	protected final IDetectScrollRecyclerView detectScrollRecyclerView;

	private int _totalScrolled = 0;
	/**
	 * Starts true, so the first report is always a change to false.
	 */
	private boolean _isScrollChanged = true;
}
