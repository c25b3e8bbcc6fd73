/*
 * A single integer point; CustomSeekBarViewHolder uses -1 for no entry.
 */
package drataren.workmates.shared.ui.seekbar;

public interface KudosPointHolder  {
	void setPoint(int point);
	int getPoint();
}
