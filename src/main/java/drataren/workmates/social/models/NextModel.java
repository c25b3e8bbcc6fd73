/*
 * A single loadNext flag, false until it is set.
 */
package drataren.workmates.social.models;

public class NextModel {
	public boolean loadNext;
}
