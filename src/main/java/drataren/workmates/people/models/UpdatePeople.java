/*
 * Extends People with a skill list and two social profile links, so a person record can carry
 * these extra values next to the inherited People fields.
 */
package drataren.workmates.people.models;

import java.util.Date;
import java.util.List;

import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;

public class UpdatePeople extends People {

    public List<SkillItem> skills;

    public String facebookUrl;

    public String instagramUrl;

    /**
     * Passes every argument straight to the People constructor in the same order. skills,
     * facebookUrl and instagramUrl are not parameters, so this constructor never assigns them, and
     * a caller fills them in after construction.
     */
    public UpdatePeople(String email, String firstName, String lastName, String fullName, String nickName, String personalEmail, String departmentName, String locationName, String workPhone, String cellPhone, String otherPhone, Date startDate, Date birthDate, String aboutMe, String funThingsAboutMe, String responsibilitiesAtWork, Boolean isActive, String originalPictureId, String managerId, String skypeName, String hangoutsUsername, String linkedInUrl, String yammerUrl, String googlePlusId, Date updatedOn, String twitterHandle, String employeeId, Spotlight spotlight, AdminActions actions, SecurityRoleType securityRole, AccountStatusType accountStatus, Boolean canChangePassword, int permissionCode, Boolean canChangeManager, String avatarId, Boolean neverBeenActivated, String mediumPictureId, String smallPictureId, PeoplePermission permission) {
        super(email, firstName, lastName, fullName, nickName, personalEmail, departmentName, locationName, workPhone, cellPhone, otherPhone, startDate, birthDate, aboutMe, funThingsAboutMe, responsibilitiesAtWork, isActive, originalPictureId, managerId, skypeName, hangoutsUsername, linkedInUrl, yammerUrl, googlePlusId, updatedOn, twitterHandle, employeeId, spotlight, actions, securityRole, accountStatus, canChangePassword, permissionCode, canChangeManager, avatarId, neverBeenActivated, mediumPictureId, smallPictureId, permission);
    }
}
