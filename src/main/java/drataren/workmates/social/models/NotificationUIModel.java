/*
 * Wraps a Notification for display and attaches the People records it refers to. updateReference
 * resolves each id in the notification against a people map. A false result means some non-empty
 * id found no person. equals and hashCode defer to the wrapped notification, so two wrappers of
 * equal notifications match whatever people are filled in.
 */
package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class NotificationUIModel extends DetectableChangeEntity {
	/**
	 * The person found for notification.employeeId.
	 */
	public People people;
	// postOwner people
	public People postOwner;
	// commentOwner people
	public People commentOwner;
	// User taking an action on a task
	public People actionTaker;
	// User who created a task
	public People submittedBy;
	/**
	 * The person found for taskDetails.relatedToEmployeeId, kept apart from relatedTo.
	 */
	public People taskRelatedTo;
	// related to people
	public People relatedTo;
	public final Notification notification;

	/**
	 * Rebuilt only when relatedEmployeeIds is non-empty and every earlier lookup succeeded.
	 * Otherwise it keeps its previous value, which starts null.
	 */
	public List<People> relatedEmployees;

	public NotificationUIModel(Notification notification) {
		this.notification = notification;
	}

	/**
	 * Agrees with equals, which compares only the notification, so wrappers behave consistently in
	 * hashed collections.
	 */
	@Override
	public int hashCode() {
		return notification.hashCode();
	}

	/**
	 * A null or non-NotificationUIModel argument gives false, and the people fields never affect
	 * the result.
	 */
	@Override
	public boolean equals(Object obj) {
		NotificationUIModel item = obj instanceof NotificationUIModel
				? (NotificationUIModel) obj : null;
		return item != null && notification.equals(item.notification);
	}

	/**
	 * Fills the people fields, which stay null until this runs. Each step after the first runs
	 * only while vResult is still true, so one failure skips the later lookups and leaves those
	 * fields at their earlier values.
	 */
	public boolean updateReference(Map<String, People> peopleMap) {
		boolean vResult = true;

		// Get people
		this.people = PeopleHelper.getPeople(peopleMap, notification.employeeId);
		// postOwner and commentOwner are looked up but never affect the result, so a missing owner
		// still returns true.
		this.postOwner = PeopleHelper.getPeople(peopleMap, notification.postOwnerId);
		this.commentOwner = PeopleHelper.getPeople(peopleMap, notification.commentOwnerId);
		// An empty employeeId is allowed, but a non-empty one with no match fails.
		if (!StringHelper.isEmpty(notification.employeeId) && this.people == null) {
			vResult = false;
		}
		if (vResult && !StringHelper.isEmpty(notification.relatedEmployeeId)) {
			// relatedTo is assigned only for a non-empty id; otherwise it keeps its previous
			// value.
			this.relatedTo = PeopleHelper.getPeople(peopleMap, notification.relatedEmployeeId);
			if (this.relatedTo == null) {
				vResult = false;
			}
		}

		if (vResult && notification.taskDetails != null) {
			// Emptiness is captured before the lookups, so an empty id whose lookup returns null
			// does not count as a failure.
			boolean isSubmittedByEmpty = StringHelper.isEmpty(notification.taskDetails.submitterEmployeeId);
			boolean isActionTakerEmpty = StringHelper.isEmpty(notification.taskDetails.actionTakerEmployeeId);
			boolean isrelatedToEmpty = StringHelper.isEmpty(notification.taskDetails.relatedToEmployeeId);
			this.submittedBy = PeopleHelper.getPeople(peopleMap, notification.taskDetails.submitterEmployeeId);
			this.actionTaker = PeopleHelper.getPeople(peopleMap, notification.taskDetails.actionTakerEmployeeId);
			this.taskRelatedTo = PeopleHelper.getPeople(peopleMap, notification.taskDetails.relatedToEmployeeId);
			// Fails if any non-empty task id found no person. Example: submitter set and found,
			// action taker set but missing, related id empty gives false.
			vResult = !(!isSubmittedByEmpty && this.submittedBy == null
					|| !isActionTakerEmpty && this.actionTaker == null
					|| !isrelatedToEmpty && this.taskRelatedTo == null);
		}

		if (vResult && !CollectionHelper.isEmpty(notification.relatedEmployeeIds)) {
			// A fresh list is built on each call, so repeated calls do not stack entries.
			this.relatedEmployees = new ArrayList<>();
			for (String employeeId : notification.relatedEmployeeIds) {
				People emp = PeopleHelper.getPeople(peopleMap, employeeId);
				if (emp != null) {
					this.relatedEmployees.add(emp);
				} else {
					// Returns at the first missing id, leaving relatedEmployees holding only the
					// people found before it. Example: ids a, b, c with b missing leave only a.
					return false;
				}
			}
		}
		return vResult;
	}
}
