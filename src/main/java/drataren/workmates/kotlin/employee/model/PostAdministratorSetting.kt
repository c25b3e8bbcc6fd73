/*
 * Three serializable administrator posting switches, each false until assigned.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class PostAdministratorSetting : Serializable{
    var canCreateNewHirePost = false
    var canCreatePromotionPost = false
    var isCompanyAnnouncementEnabled = false
}
