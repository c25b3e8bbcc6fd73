/*
 * Carries one notification id, stored as the cutoff id.
 */
package drataren.workmates.social.models;

public class NotificationMarkModel {
	public String cutoffNotificationId;

	public NotificationMarkModel(String notificationId) {
		this.cutoffNotificationId = notificationId;
	}
}
