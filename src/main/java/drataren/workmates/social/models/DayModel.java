/*
 * Stores a calendar day as year, month and day. The month follows java.util.Calendar and runs from
 * 0 for January to 11 for December. The Date constructor reads it with the default calendar and
 * time zone.
 */
package drataren.workmates.social.models;

import java.util.Calendar;
import java.util.Date;

public class DayModel {
	public int day;
	public int month;
	public int year;

	public DayModel(int year, int month, int day) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public DayModel(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH);
		this.day = cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Moves to day 1 of the next month and rolls the year over. Example: month 11 of year Y
	 * becomes month 0 of year Y+1.
	 */
	public void nextMonth(){
		if (month < 11){
			month = month + 1;
			day = 1;
		}else{
			month = 0;
			year = year + 1;
			day = 1;
		}

	}


}
