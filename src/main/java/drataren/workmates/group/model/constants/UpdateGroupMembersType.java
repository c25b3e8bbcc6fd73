/*
 * Outcomes of a member update: success or one of the listed failure reasons.
 */
package drataren.workmates.group.model.constants;

public enum UpdateGroupMembersType {

    None,
    Success,
    NotHRAdmin,
    GroupDoesntExist,
    NullOrInactiveEmp;
}
