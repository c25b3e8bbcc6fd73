/*
 * Display values for a leave status: three ints for background image, icon and background color,
 * plus a show-image flag.
 */
package drataren.workmates.social.models;

public class LeaveStatusUIModel {
	public int bgImage;
	public int imgIcon;
	public int bgColor;
	public boolean showImage;
}
