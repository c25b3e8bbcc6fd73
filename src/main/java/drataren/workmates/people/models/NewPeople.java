/*
 * Extends the People profile with a position id and a skill model for a person being created. It
 * adds two constructors that delegate to People. Apart from these two fields, nothing extra is
 * set.
 */
package drataren.workmates.people.models;

import java.util.Date;

import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;

public class NewPeople extends People {
    /**
     * Not set by either constructor, so it stays null until assigned.
     */
    public String positionId;
    /**
     * Holds the skill ids and an update flag. Like positionId, no constructor sets it.
     */
    public SkillModel skills;

    /**
     * Relies on People's field initializers, so spotlight and availableAdminActions start as fresh
     * default objects rather than null.
     */
    public NewPeople() {
        super();
    }

    /**
     * Forwards every argument to People's long constructor, each to the parameter of its name;
     * positionId and skills stay null.
     */
    public NewPeople(String firstName, String lastName, String positionName, String email, String fullName, String nickName, String personalEmail, String departmentName, String locationName, String workPhone, String cellPhone, Date startDate, Date birthDate, String aboutMe, String funThingsAboutMe, String responsibilitiesAtWork, Boolean isActive, String originalPictureId, String skypeName, String hangoutsUsername, String linkedInUrl, String yammerUrl, String googlePlusId, String twitterHandle, Date updatedOn, String employeeId, String tenantId, Spotlight spotlight, AdminActions actionAllowed, SecurityRoleType securityRole, AccountStatusType statusType, Boolean canChangePassword, int avatarId, Boolean canChangeManager, String managerId, Boolean neverBeenActivated, String mediumPictureId, String smallPictureId, PeoplePermission peoplePermission) {
        // NewPeople's parameter order differs from People's: here positionName is third and email
        // fourth, while People takes fullName third and email fifth. Argument lists can't be
        // copied between the two calls unchanged. People also swaps in default objects when
        // spotlight or actionAllowed is null.
        super(firstName, lastName, fullName, nickName, email, personalEmail, positionName, departmentName, locationName, workPhone, cellPhone, startDate, birthDate, aboutMe, funThingsAboutMe, responsibilitiesAtWork, isActive, originalPictureId, skypeName, hangoutsUsername, linkedInUrl, yammerUrl, googlePlusId, twitterHandle, updatedOn, employeeId, tenantId, spotlight, actionAllowed, securityRole, statusType, canChangePassword, avatarId, canChangeManager, managerId, neverBeenActivated, mediumPictureId, smallPictureId, peoplePermission);
    }
}
