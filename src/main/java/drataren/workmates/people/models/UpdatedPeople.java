/*
 * Builds a People subclass from an existing People by copying its fields one at a time, and adds
 * two social profile links that the copy leaves unset.
 */
package drataren.workmates.people.models;

public class UpdatedPeople extends People {
    /**
     * Not taken from the source person, so it stays null until something assigns it.
     */
    public String facebookUrl;
    public String instagramUrl;

    /**
     * The implicit super() call needs People to have a no-argument constructor. Each assignment
     * below copies either a value or a reference, so mutable objects such as permissions or
     * currentTimeOffLeaveRequest stay shared with the source person, and a change made through
     * either instance shows in both.
     */
    public UpdatedPeople(People people)
    {
        this.email = people.email;
        this.firstName = people.firstName;
        this.lastName = people.lastName;
        this.fullName = people.fullName;
        this.nickName = people.nickName;
        this.personalEmail = people.personalEmail;
        this.positionName = people.positionName;
        this.departmentName = people.departmentName;
        this.locationName = people.locationName;
        this.workPhone = people.workPhone;
        this.cellPhone = people.cellPhone;
        this.startDate = people.startDate;
        this.birthDate = people.birthDate;
        this.aboutMe = people.aboutMe;
        this.funThingsAboutMe = people.funThingsAboutMe;
        this.responsibilitiesAtWork = people.responsibilitiesAtWork;
        this.isActive = people.isActive;
        this.originalPictureId = people.originalPictureId;
        this.managerId = people.managerId;
        this.skypeName = people.skypeName;
        this.hangoutsUsername = people.hangoutsUsername;
        this.linkedInUrl = people.linkedInUrl;
        this.yammerUrl = people.yammerUrl;
        this.googlePlusId = people.googlePlusId;
        this.twitterHandle = people.twitterHandle;
        this.updatedOn = people.updatedOn;
        this.employeeId = people.employeeId;
        this.tenantId = people.tenantId;
        // A null spotlight on the source is replaced by a new empty Spotlight, so code reading the
        // copy can dereference it without a null check. Admin actions on the next line follow the
        // same rule.
        this.spotlight = people.spotlight != null ? people.spotlight : new People.Spotlight();
        this.availableAdminActions = people.availableAdminActions != null ? people.availableAdminActions :new People.AdminActions();
        this.securityRole = people.securityRole;
        this.accountStatus = people.accountStatus;
        this.canChangePassword = people.canChangePassword;
        this.canChangeManager = people.canChangeManager;
        this.avatarId = people.avatarId;
        this.neverBeenActivated = people.neverBeenActivated;
        this.mediumPictureId = people.mediumPictureId;
        this.smallPictureId = people.smallPictureId;
        this.locationId = people.locationId;
        this.divisionId = people.divisionId;
        this.permissions = people.permissions;
        this.leaveStatus = people.leaveStatus;
        this.departmentId = people.departmentId;
        this.divisionName = people.divisionName;
        this.currentTimeOffLeaveRequest = people.currentTimeOffLeaveRequest;
    }
}
