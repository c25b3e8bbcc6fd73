/*
 * A message template together with the data that fills it. Both the template and its data are
 * Serializable.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
	public String messageTemplate;
	public NotificationMessageData messageData;
}
