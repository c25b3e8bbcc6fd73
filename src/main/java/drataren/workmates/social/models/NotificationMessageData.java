/*
 * Names a notification template can fill in: the reaction author, the channel name and the comment
 * author's full name.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

public class NotificationMessageData implements Serializable {
	public String postReactionAuthor;
	public String channelName;
	public String commentAuthorFullName;
}
