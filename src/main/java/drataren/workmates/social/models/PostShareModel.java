/*
 * A share target given by an appId and a url, and Serializable.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

public class PostShareModel implements Serializable {
	public String appId;
	public String url;
}
