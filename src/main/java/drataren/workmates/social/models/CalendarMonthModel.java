/*
 * One calendar month, given by month and year, with the highlighted ranges drawn in it. sections
 * starts as an empty list.
 */
package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.List;

public class CalendarMonthModel {
	public int month;
	public int year;
	public List<CalendarSelectedSection> sections = new ArrayList<>();
}
