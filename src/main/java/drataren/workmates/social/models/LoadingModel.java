/*
 * A loading flag tied to an id. The Boolean argument is unboxed, so passing null throws
 * NullPointerException.
 */
package drataren.workmates.social.models;

public class LoadingModel {
	public String id;
	public boolean isLoading;

	public LoadingModel(String id, Boolean isLoading) {
		this.id = id;
		this.isLoading = isLoading;
	}
}
