/*
 * Extends Employee with contact details, social profile links, personal text, and the admin-action
 * and permission objects that come with a full profile. Because it inherits from Employee, the
 * on-leave, time-off and HR-admin checks also work on it.
 */
package drataren.workmates.kotlin.employee.model

import java.util.Date

open class EmployeeDetail : Employee() {
    var aboutMe: String? = null
    var accountPhone: String? = null
    /**
     * The nested admin-action, permission and spotlight objects stay null until they are assigned.
     */
    var availableAdminActions: EmployeeAction? = null
    var avatarId: Int = 0
    var birthDate: Date? = null
    /**
     * canChangeManager, canChangePassword, canUpdateSkill and neverBeenActivated are nullable, so
     * null (not set) stays distinct from false.
     */
    var canChangeManager: Boolean? = null
    var canChangePassword: Boolean? = null
    var canUpdateSkill: Boolean? = null
    var cellPhone: String? = null
    var email: String? = null
    var facebookUrl: String? = null
    var funThingsAboutMe: String? = null
    var googlePlusId: String? = null
    var hangoutsUsername: String? = null
    var hasPhoneLoginOnly: Boolean = false
    var instagramUrl: String? = null
    var isPendingEmailVerification: Boolean = false
    var isPendingPhoneVerification: Boolean = false
    var linkedInUrl: String? = null
    var neverBeenActivated: Boolean? = null
    var permissions: EmployeePermission? = null
    var personalEmail: String? = null
    var responsibilitiesAtWork: String? = null
    var securityRoleName: String? = null
    var skypeName: String? = null
    var smallPictureId: String? = null
    var spotlight: EmployeeSpotlight? = null
    var tenantId: String? = null
    var twitterHandle: String? = null
    var updatedOn: Date? = null
    var workPhone: String? = null
    var yammerUrl: String? = null
}
