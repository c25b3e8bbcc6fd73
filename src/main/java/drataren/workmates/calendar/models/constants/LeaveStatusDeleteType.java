/*
 * Possible outcomes of a leave-status delete, from None through NotOwner.
 */
package drataren.workmates.calendar.models.constants;

public enum LeaveStatusDeleteType
{
    None,
    Success,
    NotExist,
    CanNotDelete,
    NotOwner
}
