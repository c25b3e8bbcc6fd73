/*
 * A message and whether it is an error. isShown is not set by the constructor and starts false.
 */
package drataren.workmates.social.models;

public class KudosGivePointsMessageWrapper {
	public boolean isShown;
	public boolean isError;
	public String msg;

	public KudosGivePointsMessageWrapper(String msg, boolean isError) {
		this.msg = msg;
		this.isError = isError;
	}
}
