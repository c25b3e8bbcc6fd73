/*
 * Carries optional arguments as one Serializable object: the type tag is fixed at construction and
 * every other property is a nullable var starting at null, so a caller sets only the fields its
 * case needs and a reader must treat null as not provided. Nothing in the class checks which
 * fields belong to which type, and no property depends on another. With no serialVersionUID
 * declared, Java serialization derives one from the class shape, so adding, removing or retyping a
 * property stops instances written by the earlier shape from being read back.
 */
package drataren.workmates.kotlin.share.model

import android.net.Uri
import drataren.workmates.kotlin.auth.model.AccountType
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.SegmentationType
import drataren.workmates.kotlin.favorite.model.FavoriteType
import drataren.workmates.kotlin.page.model.CatIconType
import drataren.workmates.kotlin.setting.model.NotificationSettingType
import drataren.workmates.social.models.NotificationMessage
import drataren.workmates.social.models.constants.NotificationType
import drataren.workmates.task.taskList.models.RequestDetail
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * The type may be null, so a default-constructed instance carries no DataParamType tag.
 */
class DataParams(val type: DataParamType? = null): Serializable {

    var departmentIds: List<String>? = null

    var locationIds: List<String>? = null

    var divisionIds: List<String>? = null

    /**
     * Boolean? gives three states, so null (not given) differs from false; reading it needs ==
     * true or an explicit default.
     */
    var checkMember: Boolean? = null

    var url: String? = null

    /**
     * Int? rather than Int, so zero stays a real value distinct from absent.
     */
    var quantity: Int? = null

    var transactionId: String? = null

    var showByIds: Boolean? = null

    var tenantCode: String? = null

    var title: String? = null

    var widgetId: String? = null

    var search: String? = null

    var token: String? = null

    var account: String? = null

    var notificationMessage: NotificationMessage? = null

    var repliedId: String? = null

    var commentId: String? = null

    var points: Int? = null

    var date: Date? = null

    var imagePath: String? = null

    var repliedCommentOwnerId: String? = null

    var hasComment: Boolean? = null

    var allowSearch: Boolean? = null

    var segmentType: SegmentationType? = null

    var isSignatureRequired: Boolean? = null

    var color: String? = null

    var objectId: String? = null

    var taskId: String? = null

    var resourceId: String? = null

    var requestDetail: RequestDetail? = null

    var categoryId: String? = null

    var cycleTime: String? = null

    var isSelection: Boolean? = null

    var isMandatoryReadPost: Boolean? = null

    var enableComment: Boolean? = null

    var isSingleSelect: Boolean? = null

    var hasPaddingHeader: Boolean? = null

    var areCommentsEnabled: Boolean? = null

    var cycleNumber: String? = null

    var employeeGroupId: String? = null

    var fileName: String? = null

    var editCommentId: String? = null

    var postOwnerId: String? = null

    var feedId: String? = null

    var uri: Uri? = null

    var employeeId: String? = null

    var employee: Employee? = null

    var isNotifyAudienceEnabled: Boolean? = null

    var notifyAudienceUsingPush: Boolean? = null

    var notifyAudienceUsingEmail: Boolean? = null

    var notifyAudienceUsingSms: Boolean? = null

    var notificationSmsText: String? = null

    var pageId: String? = null

    var isRescheduled: Boolean? = null

    var notificationType: NotificationType? = null

    var bundledPostsNotificationId: String? = null

    /**
     * Typed as java.util.ArrayList, not List, so callers must pass an ArrayList instance; a listOf
     * result will not fit.
     */
    var bundleIds: ArrayList<String>? = null

    var accountType: AccountType? = null

    var maxLength: Int? = null

    var channelId: String? = null

    var pinCount: Int? = null

    var isTagged: Boolean? = null

    var isFavorite: Boolean? = null

    var isCommentingEnabled: Boolean? = null

    var headerCsv: String? = null

    /**
     * This property also requires a concrete ArrayList of ChannelFileItem.
     */
    var channelFiles: ArrayList<ChannelFileItem>? = null

    var isResetPassword: Boolean? = null

    var fileId: String? = null

    var showRequest: Boolean? = null

    var listCsv: String? = null

    var notificationSettingType: NotificationSettingType? = null

    var accountId: String? = null

    var isCompanyFeed: Boolean? = null

    var sortPinPost: Boolean? = null

    var maxPoints: Int? = null

    /**
     * Long, so values above Int.MAX_VALUE (2,147,483,647) fit.
     */
    var fileSize: Long? = null

    var isChannelAdmin: Boolean? = null

    var objectName: String? = null

    var cropImagePath: String? = null

    /**
     * Float?, so null means no value was given, which is distinct from 0f.
     */
    var cropScale: Float? = null

    var catIcon: CatIconType? = null

    var isEdit: Boolean? = null

    var favoriteType: FavoriteType? = null

    var mimeType: String? = null

    var showAction: Boolean? = null

    var inApp: Boolean? = null

    var email: Boolean? = null

    var push: Boolean? = null

    var feedFilterTypes: List<String>? = null

}
