/*
 * Lightweight employee record built on EntityBase, with name, picture ids, account, role and leave
 * status, and organisation ids held as public fields.
 */
package drataren.workmates.people.models;

import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class TempPeople extends EntityBase<String> {
    public String employeeId;
    public String firstName;
    public String lastName;
    public String fullName;
    public String originalPictureId;
    public AccountStatusType accountStatus;
    public SecurityRoleType securityRole;
    public LeaveStatusType leaveStatus;
    public String departmentId;
    public String divisionId;
    public String locationId;
    public Boolean isActive;
    public String positionName;
    public String smallPictureId;
    public String mediumPictureId;

    /**
     * The entity id is the employeeId field itself, so getId and setId read and write the same
     * value, and changing one changes the other.
     */
    @Override
    public String getId() {
        return employeeId;
    }

    @Override
    public void setId(String id) {
        this.employeeId=id;
    }
}
