/*
 * Reuses the parent's list-sync behaviour unchanged under a distinct action type.
 */
package drataren.workmates.people.store.actions;

public class SyncPreviousPeopleListAction extends SyncPeopleListAction {
}
