/*
 * A count of unseen notifications, zero by default.
 */
package drataren.workmates.social.models;

public class NotificationReportModel {

	public int unseenCount;
}
