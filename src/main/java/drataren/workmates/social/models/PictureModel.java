/*
 * A picture given by a path and a resource id, and Serializable.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

public class PictureModel implements Serializable{
	public String path;
	public String resourceId;

	public PictureModel(String path, String resourceId) {
		this.path = path;
		this.resourceId = resourceId;
	}
}
