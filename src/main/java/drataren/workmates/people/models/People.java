/*
 * Models one employee profile: identity, contact details, organisation placement, social handles,
 * spotlight answers, picture ids, role, account status and permissions. It is keyed by employeeId,
 * which Gson reads and writes as "id". The nested Spotlight and AdminActions types hold answer
 * texts and admin flags, and the long constructor replaces a null of either with a fresh default.
 * Derived getters build display text from the name, location and position fields and add an "
 * (Inactive) " suffix based on isActiveUser. setDefaultValues and normalize change the object in
 * place to blank sample placeholders and turn an empty personalEmail into null.
 */
package drataren.workmates.people.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class People extends EntityBase<String> implements Serializable{

    /**
     * These three placeholder texts are matched case-insensitively by setDefaultValues and
     * replaced with empty strings.
     */
    private static final String DEFAULT_POSITION = "sample position name";
    private static final String DEFAULT_DEPARTMENT = "sample department name";
    private static final String DEFAULT_LOCATION = "sample location name";

    /**
     * Holds the person's answers to seven free-text profile questions. Each answer may be null.
     */
    public static class Spotlight implements Serializable{
        public String doingNow;
        public String hiddenTalent;
        public String doingBefore;
        public String anotherJob;
        public String favorites;
        public String animal;
        public String wishToDo;

        public Spotlight() {

        }


        /**
         * Copies all seven answers field by field. A null argument leaves every field null instead
         * of throwing.
         */
        public Spotlight(Spotlight spotlight) {
            if (spotlight != null) {
                this.doingNow = spotlight.doingNow;
                this.hiddenTalent = spotlight.hiddenTalent;
                this.doingBefore = spotlight.doingBefore;
                this.anotherJob = spotlight.anotherJob;
                this.favorites = spotlight.favorites;
                this.animal = spotlight.animal;
                this.wishToDo = spotlight.wishToDo;
            }
        }

        /**
         * Trims each answer in place with the android utils StringHelper, then returns this object
         * so the call can be chained, for example new Spotlight(other).trim().
         */
        public Spotlight trim() {
            doingNow = drataren.android.utils.helper.StringHelper.trim(doingNow);
            hiddenTalent = drataren.android.utils.helper.StringHelper.trim(hiddenTalent);
            doingBefore = drataren.android.utils.helper.StringHelper.trim(doingBefore);
            anotherJob = drataren.android.utils.helper.StringHelper.trim(anotherJob);
            favorites = drataren.android.utils.helper.StringHelper.trim(favorites);
            animal = drataren.android.utils.helper.StringHelper.trim(animal);
            wishToDo = drataren.android.utils.helper.StringHelper.trim(wishToDo);
            return this;
        }
    }

    public String managerId;

    public LeaveStatusType leaveStatus;

    public String email;

    public String fullName;

    public String nickName;
    public String personalEmail;

    public Date birthDate;

    public String aboutMe;

    public Date startDate;

    public String responsibilitiesAtWork;
    public String funThingsAboutMe;

    public String departmentName;

    public String departmentId;

    public String locationId;


    public String positionName;

    public String originalPictureId;

    public String locationName;

    public String cellPhone;

    public String workPhone;
    public String skypeName;

    /**
     * Gson maps the JSON key "id" to this field, and getId and setId also read and write it, so
     * the entity id and the serialized id are the same value.
     */
    @SerializedName("id")
    public String employeeId;

    public String firstName;

    public String lastName;

    public String tenantId;

    public Date updatedOn;

    public String linkedInUrl;

    public String twitterHandle;
    public String googlePlusId;

    public String hangoutsUsername;

    public String yammerUrl;

    /**
     * hasTimeOffRequest only checks whether this is non-empty.
     */
    public String currentTimeOffLeaveRequest;

    /**
     * Starts as an empty Spotlight, so it is non-null unless a caller sets it to null.
     */
    public Spotlight spotlight = new Spotlight();

    /**
     * Starts with all four admin permissions set to false.
     */
    public AdminActions availableAdminActions = new AdminActions();

    /**
     * A Boolean, so it can be null. isActiveUser passes it on to PeopleHelper as is.
     */
    public Boolean isActive;

    public SecurityRoleType securityRole;

    public AccountStatusType accountStatus;

    public Boolean canChangePassword;

    public Boolean canChangeManager;

    public int avatarId;

    public String divisionId;

    public String divisionName;

    public Boolean neverBeenActivated;

    public String mediumPictureId;

    public String smallPictureId;

    @Override
    public String getId() {
        return employeeId;
    }

    @Override
    public void setId(String s) {
        this.employeeId = s;
    }

    public PeoplePermission permissions;

    public static final int MAX_PROFILE_IMAGE_WIDTH = 624;
    public static final int MAX_PROFILE_IMAGE_HEIGHT = 624;

    /**
     * Each flag is a Boolean object but is set to false in the constructor, so a new instance has
     * no null flags.
     */
    public static class AdminActions implements Serializable{
        public Boolean canResendActivationEmail;
        public Boolean canResetPassword;
        public Boolean canChangeSecurityProfile;
        public Boolean canChangeAccountStatus;

        public AdminActions() {
            canResendActivationEmail = false;
            canResetPassword = false;
            canChangeSecurityProfile = false;
            canChangeAccountStatus = false;
        }
    }

    public People() {
        super();
    }

    /**
     * Sets only the two names, the position and the email. Every other field keeps its initializer
     * or default.
     */
    public People(String firstName, String lastName, String positionName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.positionName = positionName;
        this.email = email;
    }

    public People(String firstName, String lastName, String fullName, String nickName, String email, String personalEmail, String positionName,
                  String departmentName, String locationName, String workPhone, String cellPhone, Date startDate, Date birthDate, String aboutMe, String funThingsAboutMe, String responsibilitiesAtWork, Boolean isActive,
                  String originalPictureId, String skypeName, String hangoutsUsername, String linkedInUrl, String yammerUrl, String googlePlusId, String twitterHandle, Date updatedOn, String employeeId, String tenantId,
                  Spotlight spotlight, AdminActions actionAllowed, SecurityRoleType securityRole, AccountStatusType statusType, Boolean canChangePassword, int avatarId,
                  Boolean canChangeManager, String managerId, Boolean neverBeenActivated, String mediumPictureId, String smallPictureId, PeoplePermission permissions) {
        // Sets firstName, lastName, positionName and email through the four-argument constructor
        // first. The remaining assignments then fill everything else.
        this(firstName, lastName, positionName, email);
        this.fullName = fullName;
        this.nickName = nickName;
        this.personalEmail = personalEmail;
        this.departmentName = departmentName;
        this.locationName = locationName;
        this.workPhone = workPhone;
        this.cellPhone = cellPhone;
        this.startDate = startDate;
        this.birthDate = birthDate;
        this.aboutMe = aboutMe;
        this.funThingsAboutMe = funThingsAboutMe;
        this.responsibilitiesAtWork = responsibilitiesAtWork;
        this.isActive = isActive;
        this.originalPictureId = originalPictureId;
        this.managerId = managerId;
        this.skypeName = skypeName;
        this.hangoutsUsername = hangoutsUsername;
        this.linkedInUrl = linkedInUrl;
        this.yammerUrl = yammerUrl;
        this.googlePlusId = googlePlusId;
        this.twitterHandle = twitterHandle;
        this.updatedOn = updatedOn;
        this.employeeId = employeeId;
        this.tenantId = tenantId;
        // Assigning first and then checking for null leaves spotlight as a fresh empty Spotlight
        // whenever null was passed. availableAdminActions below follows the same pattern.
        this.spotlight = spotlight;
        if (spotlight == null){
            this.spotlight = new Spotlight();
        }
        this.availableAdminActions = actionAllowed;
        if (actionAllowed == null) {
            this.availableAdminActions = new AdminActions();
        }
        this.securityRole = securityRole;
        this.accountStatus = statusType;
        this.canChangePassword = canChangePassword;
        this.canChangeManager = canChangeManager;
        this.avatarId = avatarId;
        this.neverBeenActivated = neverBeenActivated;
        this.mediumPictureId = mediumPictureId;
        this.smallPictureId = smallPictureId;
        this.permissions = permissions;
    }

    /**
     * Joins first and last name with one space, treats null as "", then trims. For example, first
     * null and last "Doe" gives " Doe", then "Doe". Both null gives "".
     */
    public String getShortName(){
        StringBuilder name = new StringBuilder();
        String firstName = this.firstName;
        String lastName = this.lastName;
        name.append(firstName != null ? firstName : "")
                .append(" ")
                .append(lastName != null ? lastName : "");
        return name.toString().trim();
    }

    /**
     * Gives the same text as getDisplayName. The suffix " (Inactive) " keeps its leading and
     * trailing spaces because the result is not trimmed.
     */
    public String getMentionName(){
        StringBuilder sb = new StringBuilder();
        sb.append(getShortName());
        sb.append(isActiveUser() ? "" : " (Inactive) ");
        return sb.toString();
    }

    public String getDisplayName(){
        return isActiveUser() ? getShortName() : getShortName() + " (Inactive) ";
    }

    /**
     * Passes isActive and a flag that is false only when accountStatus is InActive. A null
     * accountStatus therefore counts as not inactive.
     */
    public boolean isActiveUser(){
        return PeopleHelper.isActiveUser(isActive, accountStatus != AccountStatusType.InActive);
    }

    public boolean isHrAdmin() {
        return securityRole == SecurityRoleType.HrAdmin;
    }

    /**
     * When either part is empty, returns the other one as is, which may itself be empty or null.
     * When both are empty, returns positionName. Otherwise it joins them with a bullet: "Paris"
     * and "Engineer" give "Paris • Engineer".
     */
    public String getLocationAndPosition(){
        if (StringHelper.isEmpty(locationName) || StringHelper.isEmpty(positionName)){
            return StringHelper.isEmpty(locationName) ? positionName : locationName;
        }

        return String.format("%s \u2022 %s", locationName, positionName);
    }

    /**
     * Replaces each sample placeholder with "", compared without case. Other values, including
     * null, are left unchanged.
     */
    public void setDefaultValues() {
        positionName = StringHelper.equalsIgnoreCase(positionName, DEFAULT_POSITION) ? "" : positionName;
        departmentName = StringHelper.equalsIgnoreCase(departmentName, DEFAULT_DEPARTMENT) ? "" : departmentName;
        locationName = StringHelper.equalsIgnoreCase(locationName, DEFAULT_LOCATION) ? "" : locationName;
    }

    /**
     * False when leaveStatus is null, Available or NoStatus. Every other status counts as on
     * leave.
     */
    public boolean isOnLeave() {
        return leaveStatus != null && leaveStatus != LeaveStatusType.Available && leaveStatus != LeaveStatusType.NoStatus;
    }

    public boolean hasTimeOffRequest(){
        return !StringHelper.isEmpty(currentTimeOffLeaveRequest);
    }

    /**
     * Looks only at the original and medium picture ids. smallPictureId does not count.
     */
    public boolean hasAvatar() {
        return !StringHelper.isEmpty(originalPictureId) || !StringHelper.isEmpty(mediumPictureId);
    }

    /**
     * Mutates this object and returns it for chaining. Only personalEmail is changed, and only
     * when StringHelper.isEmpty reports it empty.
     */
    public People normalize() {
        if (StringHelper.isEmpty(personalEmail)) {
            personalEmail = null;
        }

        return this;
    }
}
