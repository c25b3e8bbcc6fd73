/*
 * Stores an attendance answer as one of two strings. It is "Attending" when the input equals that
 * text, and "NotAttending" for any other input.
 */
package drataren.workmates.social.models;

import drataren.workmates.shared.utilities.StringHelper;

public class GoingEventModel {
	public String attendingType;

	public GoingEventModel(String isGoing){
		if (StringHelper.equals(isGoing, "Attending")){
			this.attendingType = "Attending";
		}else{
			this.attendingType = "NotAttending";
		}
	}
}
