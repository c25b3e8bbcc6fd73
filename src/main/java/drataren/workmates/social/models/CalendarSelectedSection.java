/*
 * One highlighted range, from and to, inside a CalendarMonthModel. It is tagged with a
 * LeaveStatusType and a flag for whether it is applied, and the constructor sets all four fields.
 */
package drataren.workmates.social.models;

import drataren.workmates.social.models.constants.LeaveStatusType;

public class CalendarSelectedSection {
	public int from;
	public int to;
	public LeaveStatusType statusType;
	public boolean isApplied;

	public CalendarSelectedSection(int from, int to, LeaveStatusType statusType, boolean isApplied) {
		this.from = from;
		this.to = to;
		this.statusType = statusType;
		this.isApplied = isApplied;
	}
}
