/*
 * Serializable home event tying a post and employee to a date and a HomeEventType,
 * change-detectable.
 */
package drataren.workmates.home.model;

import java.io.Serializable;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

public class HomeEventModel extends DetectableChangeEntity implements Serializable {
	public String postId;
	public Date eventDate;
	public String employeeId;
	public HomeEventType eventType;
}
