/*
 * Builds the request body for saving a profile. Person fields come from an UpdatePeople, and
 * read-only account data comes from an EmployeeDetail. The role, status, permission, spotlight and
 * admin action types belong to the employee detail model, so those fields are filled only from
 * detail. Nothing after construction changes the object.
 */
package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import drataren.workmates.kotlin.employee.model.AccountStatusType;
import drataren.workmates.kotlin.employee.model.EmployeeAction;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.model.EmployeePermission;
import drataren.workmates.kotlin.employee.model.EmployeeSpotlight;
import drataren.workmates.kotlin.employee.model.SecurityRoleType;

public class SavePeople implements Serializable {
    public boolean isActive;

    public String email;

    public String aboutMe;

    public String id;

    public String tenantId;

    public String nickName;

    public String lastName;

    public Date birthDate;

    public Date startDate;

    public String managerId;

    public String firstName;

    public String workPhone;

    public String cellPhone;

    public String skypeName;

    public String yammerUrl;

    public Date updatedOn;

    public String locationId;

    public String fullName;

    public String linkedInUrl;

    public String facebookUrl;

    public String positionName;

    public String departmentId;

    public String instagramUrl;

    public String googlePlusId;

    public String locationName;

    public String personalEmail;

    public String twitterHandle;

    public String departmentName;

    public String funThingsAboutMe;

    public String hangoutsUsername;

    public boolean canChangeManager;

    public boolean canChangePassword;

    public String responsibilitiesAtWork;

    public List<SkillItem> skills;

    /**
     * Typed from the employee detail model, not the people constants that People uses.
     */
    public SecurityRoleType securityRole;

    public AccountStatusType accountStatus;

    public EmployeePermission permissions;

    public String mediumPictureId;

    public String originalPictureId;

    /**
     * Copied from detail, so it stays null when detail is null.
     */
    public String positionId;

    public EmployeeSpotlight spotlight;

    public EmployeeAction availableAdminActions;

    /**
     * A null people leaves every field at its Java default, null or false, even when detail is
     * given. The detail is only read inside that check.
     */
    public SavePeople(UpdatePeople people, EmployeeDetail detail) {
        if (people != null) {
            // When detail is null, spotlight, positionId, permissions, securityRole,
            // accountStatus, both picture ids and availableAdminActions stay null, while the
            // person fields below are still copied.
            if (detail != null) {
                this.spotlight = detail.getSpotlight();
                this.positionId = detail.getPositionId();
                this.permissions = detail.getPermissions();
                this.securityRole = detail.getSecurityRole();
                this.accountStatus = detail.getAccountStatus();
                this.mediumPictureId = detail.getMediumPictureId();
                this.originalPictureId = detail.getOriginalPictureId();
                this.availableAdminActions = detail.getAvailableAdminActions();
            }
            // Taken from getId rather than a field, so the entity id is what gets saved.
            this.id = people.getId();
            this.email = people.email;
            // Skill items come from the person being edited, not from detail.
            this.skills = people.skills;
            this.aboutMe = people.aboutMe;
            this.tenantId = people.tenantId;
            this.isActive = people.isActive;
            this.nickName = people.nickName;
            this.lastName = people.lastName;
            this.birthDate = people.birthDate;
            this.startDate = people.startDate;
            this.managerId = people.managerId;
            this.firstName = people.firstName;
            this.workPhone = people.workPhone;
            this.cellPhone = people.cellPhone;
            this.skypeName = people.skypeName;
            this.yammerUrl = people.yammerUrl;
            this.updatedOn = people.updatedOn;
            this.locationId = people.locationId;
            // Built from the first and last name instead of copying a fullName field. For example,
            // first "Ann" and last null gives "Ann".
            this.fullName = people.getShortName();
            this.linkedInUrl = people.linkedInUrl;
            this.facebookUrl = people.facebookUrl;
            this.positionName = people.positionName;
            this.departmentId = people.departmentId;
            this.instagramUrl = people.instagramUrl;
            this.googlePlusId = people.googlePlusId;
            this.locationName = people.locationName;
            this.personalEmail = people.personalEmail;
            this.twitterHandle = people.twitterHandle;
            this.departmentName = people.departmentName;
            this.funThingsAboutMe = people.funThingsAboutMe;
            this.hangoutsUsername = people.hangoutsUsername;
            this.canChangeManager = people.canChangeManager;
            this.canChangePassword = people.canChangePassword;
            this.responsibilitiesAtWork = people.responsibilitiesAtWork;
        }
    }
}
