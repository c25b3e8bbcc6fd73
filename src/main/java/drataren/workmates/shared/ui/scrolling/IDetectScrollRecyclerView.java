/*
 * Receiver for DetectScrollRecyclerView: gates reporting and takes each threshold-state change.
 */
package drataren.workmates.shared.ui.scrolling;

public interface IDetectScrollRecyclerView
{
	boolean allowScrollChanged();
	void scrollChanged(boolean isScrollTop);
}
