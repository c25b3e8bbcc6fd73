/*
 * An immutable pair of a hasTimeOff flag and a collection of People who are out. The collection
 * reference is kept as passed, so later changes to it show through.
 */
package drataren.workmates.social.models;

import java.util.Collection;

import drataren.workmates.people.models.People;

public class PeopleOutModel {
	public final Collection<People> peopleOuts;
	public final boolean hasTimeOff;
	public PeopleOutModel(boolean hasTimeOff, Collection<People> peopleOuts) {
		this.hasTimeOff = hasTimeOff;
		this.peopleOuts = peopleOuts;
	}
}
