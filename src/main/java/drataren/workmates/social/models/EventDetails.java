/*
 * Event fields of a post: picture id, title, start and end, location, description, attendee count,
 * and attending status kept as a string. starts and ends default to the moment the object is
 * created.
 */
package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.Date;

public class EventDetails implements Serializable {

	public String pictureId;
	public String title;
	public Date starts = new Date();
	public Date ends = new Date();
	public String location;
	public String description;
	public int attendeesCount;
	public String isLoggedInUserAttending;
}
