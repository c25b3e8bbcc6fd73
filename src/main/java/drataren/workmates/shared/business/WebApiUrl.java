/*
 * Static getters turn relative endpoint paths into full request URLs by prepending one of two
 * mutable static roots, which they read afresh on every call. Most getters are a single
 * concatenation or a String.format fill of a path constant, while list endpoints add query strings
 * through three private pagers. The referent pager opens the query with "?order=" and handles
 * newer/older paging. The task pager continues an existing query with '&' and picks either a sync
 * stamp or a page index, and the detect pager opens with "?pageIndex=" for the job, applicant and
 * time-off request lists. The only shared state is the two roots, so they must be assigned before
 * the first getter runs.
 */
package drataren.workmates.shared.business;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.account.model.AdpSystemType;
import drataren.workmates.account.model.AdpType;
import drataren.workmates.account.model.MarketType;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.task.taskList.models.SyncTaskListParam;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;

/**
 * Builds each server endpoint as a plain string by prefixing a relative path with WEB_API_ROOT, or
 * with RESOURCE_BASE_URL for attachments. Nothing here sends a request. Query values are appended
 * as given, and only the task and recruit search texts are URL-encoded.
 */
public class WebApiUrl {

	/**
	 * Prefix for every endpoint except attachments. It is public and not final, and each getter
	 * reads it when called, so assigning it affects only URLs built afterwards. The path constants
	 * have no leading slash, so the value must end in '/' or the first path segment would run into
	 * the root's last segment.
	 */
	public static String WEB_API_ROOT = "";
	/**
	 * Prefix used only by getAttachmentUrl, which appends "attachment/" and the id. Like the main
	 * root it is read at call time and needs a trailing '/'.
	 */
	public static String RESOURCE_BASE_URL = "";

	/**
	 * Relative path constants; those containing %s are templates filled by String.format in the
	 * getters. Several hold identical strings, such as the four workmates-post constants and the
	 * add and remove employee-list templates, so the URL alone does not tell those operations
	 * apart.
	 */
	private static final String VALIDATE_UPDATE_PASSWORD = "password/reset/validate";
	private static final String OAUTH_SIGNUP = "signup/oauth";
	private static final String OAUTHENTICATION = "Account/login/oauth";
	private static final String UPDATE_PROFILE = "employee/%s";
	private static final String PROFILE = "employee/me";
	private static final String UPDATE_PROFILE_PICTURE = "employee/%s/picture";
	private static final String CREATE_POST = "workmates-post";
	private static final String LEAVE_STATUS = "leave-status";
	private static final String ALL_POST = "workmates-post";
	private static final String ATTACHMENT = "attachment";
	private static final String GROUP = "group";
	private static final String POST_BY_ID = "workmates-post";
	private static final String ALL_EMPLOYEE = "employee";
	private static final String REMOVE_POST = "workmates-post";
	private static final String EMPLOYEE_LIST = "workmates-list/employee-list";
	/**
	 * The list-id getters pass a long into this %s, which String.format renders as plain decimal,
	 * e.g. 42 gives "workmates-list/employee-list/42/employees".
	 */
	private static final String EMPLOYEE_LIST_EMPLOYEES = "workmates-list/employee-list/%s/employees";
	private static final String EMPLOYEE_LIST_ADD_EMPLOYEES = "workmates-list/employee-list/%s/employee";
	private static final String EMPLOYEE_LIST_REMOVE_EMPLOYEES = "workmates-list/employee-list/%s/employee";
	private static final String LOGIN = "Account/Login";
	private static final String REACTION = "reaction";
	private static final String REACTION_UNREACT = "reaction/unreact";
	/**
	 * Unlike the other constants, this one already carries the query key, so getUserExistUrl
	 * appends the email directly after '='.
	 */
	private static final String USER_EXISTS = "account?email=";
	private static final String REACTION_REACTORS = "reaction/reactors";
	private static final String SIGNUP_EMAIL = "signup/email";
	private static final String SIGN_UP_CREATE_PROFILE = "signup/setup/%s/profile";
	private static final String REWARD_COWORKER = "reward/co-worker";
	private static final String SIGN_UP_UPLOAD_PROFILE_IMAGE = "signup/setup/%s/profile/picture";
	private static final String REQUEST_FORGOT_PASSWORD = "password/forgot";
	private static final String INVITE_LINK = "signup/public-invitation";
	private static final String UPDATE_PASSWORD = "password/reset";
	private static final String POINTS_LIMIT = "kudos/points-limit";
	private static final String CHANGE_PASSWORD = "password/change";
	private static final String SOCIAL_POST_COMMENT = "workmates-post/%s/comment";
	private static final String SOCIAL_POST_LIKE_COMMENT = "workmates-post/%s/comment/%s/like";
	private static final String SOCIAL_POST_COMMENT_DETAIL = "workmates-post/%s/comment/%s";
	private static final String SOCIAL_EVENT_ACTION = "workmates-post/%s/rsvp";
	private static final String COREHR_PRESENT = "Directory/iscorehrpresent";
	private static final String SETTINGS = "settings";
	private static final String ARTICLE_DETAILS = "article-details";
	private static final String EMPLOYEE_POSTS = "employee-post";
	private static final String EMPLOYEE_MANAGERS = "employee/%s/eligible-managers";
	private static final String CALENDAR_EVENT = "employee/%s/calendar";
	private static final String GET_KUDOS_BADGE = "kudos/badge";
	private static final String DEVICE = "device";
	private static final String MONITORING_METRIC = "monitoring/metric";
	private static final String EMPLOYEE_ADMIN_RESET_PASSWORD = "employee/%s/reset-password";
	private static final String GET_KUDOS_BADGE_IMAGE = "kudos/badge/%s/image";
	private static final String EMPLOYEE_ADMIN_CHANGE_ROLE = "employee/%s/role";
	private static final String EMPLOYEE_ADMIN_CHANGE_STATUS = "employee/%s/status";
	private static final String EMPLOYEE_ADMIN_RESEND_ACTIVATION = "employee/%s/resend-activation";
	private static final String BRAND_CATALOG = "reward/catalog";
	private static final String REDEEM_GIFT = "reward/gift-card";
	private static final String EMPLOYEE_WALLET = "employee/me/wallet";
	private static final String WALLET_TRANSACTION = "employee/me/wallet/transaction";
	private static final String WALLET_TRANSACTION_DETAIL = "employee/me/wallet/transaction/%s";
	/**
	 * Composed from GROUP when the class initialises, yielding "group/%s/member"; changing GROUP
	 * moves this, GROUP_EXISTS and GROUP_COLOR with it.
	 */
	private static final String GROUP_ACTION = GROUP + "/%s/member";
	private static final String GROUP_EXISTS = GROUP + "/exists";
	private static final String GROUP_COLOR = GROUP + "/colors";
	/**
	 * Starts with '/' because updateGroupMembers appends it after the group id, not after the
	 * root.
	 */
	private static final String GROUP_MEMBERS = "/members";
	private static final String TASK = "task";
	private static final String TIME_OFF_LEAVE = "time-off/who-is-out-of-office";
	private static final String INBOX_ACCESS_TOKEN = "inbox/accessToken";
	private static final String CREATE_COOKIE = "cookie/create";
	private static final String PRIVACY_POLICY = "signup/latest-privacy-policy";
	private static final String ACCEPT_PRIVACY_POLICY = "privacy-policy/accept";
	private static final String REJECT_PRIVACY_POLICY = "privacy-policy/reject";
	private static final String TIME_OFF = "time-off";
	private static final String ADP_AUTHORIZATION = "account/adp-authorization-url";
	private static final String TERM_CONDITION = "terms-conditions/latest";
	private static final String ACCEPT_TERM_CONDITION = "terms-conditions/accept";
	private static final String REJECT_TERM_CONDITION = "terms-conditions/reject";
	private static final String TASK_WIDGET = "dashboard/my-tasks-widget";
	private static final String TASK_STATUS = "task/taskStatus";
	private static final String SIGNUP_LOGIN = "account/login/signup";
	private static final String SIGNUP_TERM_CONDITION = "latest-terms-conditions/latest";
	private static final String CALENDAR_URL = "calendar/url";
	private static final String TIME_OFF_BALANCE = "employee-time-off-balance";
	private static final String TIME_OFF_CREATE = "time-off/create";
	private static final String SOCIAL_GET_NOTIFICATION = "notification";
	private static final String SOCIAL_ALL_READ_NOTIFICATION = "notification/mark-read";
	private static final String SOCIAL_MARK_SEEEN_NOTIFICATION = "notification/mark-seen";
	private static final String SOCIAL_GET_NOTIFICATION_REPORT = "notification/report";
	private static final String SETTINGS_NEW_TASKS = "settings/push/new-tasks";
	private static final String SETTINGS_UPDATE_TASK_STATUS = "settings/push/updated-task-status";
	private static final String SETTINGS_PUSH_NOTIFICATIONS_MENTIONS = "settings/push/mentions";
	private static final String SETTINGS_PUSH_NOTIFICATIONS_REACTIONS = "settings/push/reactions";
	private static final String SETTINGS_PUSH_NOTIFICATIONS_COMMENTS = "settings/push/comments";
	private static final String SETTINGS_PUSH_NOTIFICATIONS_POST_COMMENTS = "settings/push/follow-post-comments";
	private static final String SETTINGS_EMAIL_NOTIFICATIONS_WEEKLY_DIGEST = "settings/email/weekly-digest";

	/**
	 * The read path (settings/push/...) and the write path (settings/task/...) for due-soon
	 * reminders differ; each has its own getter below.
	 */
	private static final String SETTINGS_DUE_TASK_REMINDER = "settings/push/due-soon-reminders";
	private static final String SET_SETTINGS_DUE_TASK_REMINDER = "settings/task/due-soon-reminders";
	private static final String VERIFICATION_ACCESS_CODE = "account/verification";

	private static final String EMPLOYEE_PROFILE_SPOTLIGHT = "employee/%s/spotlight";

	public static String getOAuthenticationUrl() {

		return WEB_API_ROOT + OAUTHENTICATION;
	}

	public static String getCheckCoreHrPresentUrl() {
		return WEB_API_ROOT + COREHR_PRESENT;
	}

	public static String getProfileUrl() {
		return WEB_API_ROOT + PROFILE;
	}

	/**
	 * String.format turns a null id into the text "null", so this yields ".../employee/null"
	 * rather than throwing. The concat-based getters further down throw NullPointerException on a
	 * null argument instead.
	 */
	public static String getUpdateProfileUrl(String empId) {
		return WEB_API_ROOT + String.format(UPDATE_PROFILE, empId);
	}

	/**
	 * A query is always present. With a resource id, ("7", "r1") gives
	 * "employee/7/picture?resourceId=r1"; with null it falls back to the fixed "tempABC=empty"
	 * pair.
	 */
	public static String getPeopleImageUrl(String employeeId, String resourceId) {
		StringBuilder url = new StringBuilder(WEB_API_ROOT);
		url.append("employee").append('/').append(employeeId).append('/').append("picture");

		if (resourceId != null)
			url.append("?resourceId=").append(resourceId);
		else
			url.append("?tempABC=empty");

		return (url.toString());
	}

	public static String getCreatePostUrl() {
		return WEB_API_ROOT + CREATE_POST;
	}

	/**
	 * An empty id still leaves the separator, giving a path that ends in "leave-status/".
	 */
	public static String getUpdateStatusUrl(String id) {
		return (WEB_API_ROOT.concat(LEAVE_STATUS)).concat("/").concat(StringHelper.isEmpty(id) ? "" : id);

	}

	public static String getAllPostUrl() {
		return WEB_API_ROOT + ALL_POST;
	}

	/**
	 * The page argument is chosen before the pager sees it. With referent "n5" and isNewer true it
	 * passes -1, which the pager renders as "page=all", giving
	 * "notification?order=newer&referentid=n5&page=all". With isNewer false or no referent it
	 * passes 20, e.g. "notification?order=older&page=20". Extra ids go to includeIds.
	 */
	public static String getAllNotification(String referentId, boolean isNewer, String... includeIds) {
		// newer notifications after a referent are loaded without a page limit
		return new StringBuilder().append(WEB_API_ROOT).append(SOCIAL_GET_NOTIFICATION)
				.append(buildPaginationParams(referentId, !StringHelper.isEmpty(referentId) && isNewer ? -1 : 20,
						isNewer, includeIds)).toString();
	}

	public static String getMarkReadNotificationUrl(String notificationId) {
		return WEB_API_ROOT + SOCIAL_GET_NOTIFICATION + "/" + notificationId + "/read";
	}

	public static String getAllReadNotificationUrl() {
		return WEB_API_ROOT + SOCIAL_ALL_READ_NOTIFICATION;
	}

	public static String getMarkSeenNotificationUrl() {
		return WEB_API_ROOT + SOCIAL_MARK_SEEEN_NOTIFICATION;
	}

	public static String getNotificationReportUrl() {
		return WEB_API_ROOT + SOCIAL_GET_NOTIFICATION_REPORT;
	}

	public static String getPostUrl(String postId) {
		return WEB_API_ROOT + ALL_POST + "/" + postId;
	}

	public static String getUpdateProfilePictureUrl(String employeeId) {
		return WEB_API_ROOT + String.format(UPDATE_PROFILE_PICTURE, employeeId);
	}

	public static String getEmployeeCurrentStatusUrl(String employeeId) {
		return WEB_API_ROOT + "employee/" + employeeId + "/leave-status";
	}

	public static String getEmployeeDeleteStatusUrl() {
		return WEB_API_ROOT + "employee/me/leave-status";
	}

	/**
	 * Builds the same string as getPostUrl, because REMOVE_POST and ALL_POST are equal.
	 */
	public static String getRemovePostUrl(String postId) {
		return WEB_API_ROOT + REMOVE_POST + "/" + postId;
	}

	public static String getEmployeeListsUrl() {
		return WEB_API_ROOT + EMPLOYEE_LIST;
	}

	public static String getEmployeesInListUrl(long listId) {
		return WEB_API_ROOT + String.format(EMPLOYEE_LIST_EMPLOYEES, listId);
	}

	public static String getAddEmployeesToListUrl(long listId) {
		return WEB_API_ROOT + String.format(EMPLOYEE_LIST_ADD_EMPLOYEES, listId);
	}

	public static String getRemoveEmployeesFromListUrl(long listId) {
		return WEB_API_ROOT + String.format(EMPLOYEE_LIST_REMOVE_EMPLOYEES, listId);
	}

	public static String getLoginUrl() {
		return WEB_API_ROOT + LOGIN;
	}

	public static String getReactionUrl() {
		return WEB_API_ROOT + REACTION;
	}

	public static String getUnreactUrl() {
		return WEB_API_ROOT + REACTION_UNREACT;
	}

	public static String getReactorsUrl(String reactionId) {
		return WEB_API_ROOT + REACTION_REACTORS + "/" + reactionId;
	}

	/**
	 * The email is appended after the constant's "?email=" exactly as given; string concatenation
	 * turns a null email into the text "null".
	 */
	public static String getUserExistUrl(String email) {
		return WEB_API_ROOT + USER_EXISTS + email;
	}

	public static String getUploadResourceUrl() {
		return WEB_API_ROOT + "resource";
	}

	/**
	 * Builds on getUploadResourceUrl, so a change to the upload path carries over to this variant.
	 */
	public static String getUploadOriginalResourceUrl() {
		return getUploadResourceUrl() + "/original-picture";
	}

	/**
	 * Returns null for a null id instead of a URL, so callers must check. getVideoResourceUrl
	 * below has no such guard and would produce "resource/null". Any other id gets the fixed
	 * w=2048&h=2048&mode=max query.
	 */
	public static String getResourceUrl(String resourceId) {
		if (resourceId == null)
			return null;
		return WEB_API_ROOT + "resource/" + resourceId + "?w=2048&h=2048&mode=max";
	}

	public static String getVideoResourceUrl(String resourceId) {
		return WEB_API_ROOT + "resource/" + resourceId;
	}

	/**
	 * An empty location type returns the bare resource path. Otherwise the type is wrapped in
	 * parentheses, e.g. ("r1", "10,20") gives "resource/r1?crop=(10,20)".
	 */
	public static String getCropResourceUrl(String resourceId, String locationType) {
		if (StringHelper.isEmpty(locationType))
			return WEB_API_ROOT + "resource/" + resourceId;

		return WEB_API_ROOT + "resource/" + resourceId + "?crop=" + "(" + locationType + ")";
	}

	public static String getSignUpEmailUrl() {
		return WEB_API_ROOT + SIGNUP_EMAIL;
	}

	public static String getSignUpProfileUrl(String signUpId) {
		return WEB_API_ROOT + String.format(SIGN_UP_CREATE_PROFILE, signUpId);
	}

	public static String getSignUpImageUploadUrl(String signUpId) {
		return WEB_API_ROOT + String.format(SIGN_UP_UPLOAD_PROFILE_IMAGE, signUpId);
	}

	public static String getRequestForgotPasswordUrl() {
		return WEB_API_ROOT + REQUEST_FORGOT_PASSWORD;
	}

	public static String getSetPasswordUrl() {
		return WEB_API_ROOT + VERIFICATION_ACCESS_CODE;
	}

	public static String getOauthSignUpUrl() {
		return WEB_API_ROOT + OAUTH_SIGNUP;
	}

	public static String getChangePasswordUrl() {
		return WEB_API_ROOT + CHANGE_PASSWORD;
	}

	public static String getPointsUrl() {
		return WEB_API_ROOT + POINTS_LIMIT;
	}

	public static String getUpdatePasswordUrl() {
		return WEB_API_ROOT + UPDATE_PASSWORD;
	}

	public static String getValidateUpdatePasswordUrl() {
		return WEB_API_ROOT + VALIDATE_UPDATE_PASSWORD;
	}

	public static String getSignUpLogInpUrl() {
		return WEB_API_ROOT + SIGNUP_LOGIN;
	}

	public static String getInviteLinkUrl() {
		return WEB_API_ROOT + INVITE_LINK;
	}

	/**
	 * Appends the referent pager to the base comment path. A pageNumber of 0 adds no page, a
	 * positive number is sent as is, and a negative one becomes "page=all".
	 */
	public static String getSocialPostCommentUrl(String postId, String referentid, int pageNumber, boolean isNewer, String... includeIds) {
		return getSocialPostCommentUrl(postId).concat(buildPaginationParams(referentid, pageNumber, isNewer, includeIds));
	}

	public static String getSocialPostCommentUrl(String postId) {
		return WEB_API_ROOT + String.format(SOCIAL_POST_COMMENT, postId);
	}

	public static String getSocialPostLikeUrl(String postId, String commentId) {
		return WEB_API_ROOT + String.format(SOCIAL_POST_LIKE_COMMENT, postId, commentId);
	}

	public static String getSocialPostCommentDetailUrl(String postId, String commentId) {
		return WEB_API_ROOT + String.format(SOCIAL_POST_COMMENT_DETAIL, postId, commentId);
	}

	public static String getSocialEventActionUrl(String postId) {
		return WEB_API_ROOT + String.format(SOCIAL_EVENT_ACTION, postId);
	}

	public static String getSettingsUrl() {
		return WEB_API_ROOT + SETTINGS;
	}

	public static String getLoadArticleDetailsUrl(String url) {
		return WEB_API_ROOT + ARTICLE_DETAILS + "?url=" + url;
	}

	/**
	 * Sort order is always sent. Referent and twitter referent are added only when non-empty, and
	 * page only when positive, so 0 and negative values both mean no page (unlike the referent
	 * pager, where negatives mean "all"). For example ("a1", null, "t9", 3, false) gives
	 * "employee-post?authorId=a1&order=older&twitterReferentId=t9&page=3".
	 */
	public static String getEmployeePostsUrl(String authorId, String referentId, String twitterReferentid, int page,
											 boolean newer) {
		StringBuilder url = new StringBuilder();
		url.append(WEB_API_ROOT).append(EMPLOYEE_POSTS).append("?authorId=").append(authorId).append("&order=")
				.append(newer ? "newer" : "older");

		if (!StringHelper.isEmpty(referentId))
			url.append("&referentid=").append(referentId);

		if (!StringHelper.isEmpty(twitterReferentid))
			url.append("&twitterReferentId=").append(twitterReferentid);

		if (page > 0)
			url.append("&page=").append(page);

		return url.toString();
	}

	/**
	 * Uses the same employee-post path as getEmployeePostsUrl, but filtered with pinned=true and
	 * with no paging. Because it uses concat, a null author id throws.
	 */
	public static String getPinnedEmpPost(String authorId) {
		return (WEB_API_ROOT.concat("employee-post")).concat("?pinned=true").concat("&authorId=").concat(authorId);
	}

	public static String getEligibleManagersUrl(String employeeId) {
		return WEB_API_ROOT + String.format(EMPLOYEE_MANAGERS, employeeId);
	}

	/**
	 * The dates arrive as strings already formatted by the caller and are inserted unchanged.
	 */
	public static String getCalendarEventsUrl(String employeeId, String fromDate, String toDate) {
		return WEB_API_ROOT + String.format(CALENDAR_EVENT, employeeId) + "?fromDate=" + fromDate + "&toDate=" + toDate;
	}

	/**
	 * The push getters use the SETTINGS_PUSH_* constants, while the email and in-app variants
	 * below inline their literals. Each of mentions, reactions, comments and follow-post-comments
	 * exists under push, email and inApp.
	 */
	public static String getSettingsPushNotificationsMentionsUrl() {
		return WEB_API_ROOT + SETTINGS_PUSH_NOTIFICATIONS_MENTIONS;
	}

	public static String getSettingsEmailNotificationsPostsUrl() {
		return WEB_API_ROOT + "settings/email/posts";
	}

	public static String getSettingsEmailNotificationsMentionsUrl() {
		return WEB_API_ROOT + "settings/email/mentions";
	}

	public static String getSettingsEmailNotificationsReactionsUrl() {
		return WEB_API_ROOT + "settings/email/reactions";
	}

	public static String getSettingsEmailNotificationsCommentsUrl() {
		return WEB_API_ROOT + "settings/email/comments";
	}

	public static String getSettingsEmailNotificationsPostCommentsUrl() {
		return WEB_API_ROOT + "settings/email/follow-post-comments";
	}

	public static String getSettingsPushNotificationsReactionsUrl() {
		return WEB_API_ROOT + SETTINGS_PUSH_NOTIFICATIONS_REACTIONS;
	}

	public static String getSettingsPushNotificationsCommentsUrl() {
		return WEB_API_ROOT + SETTINGS_PUSH_NOTIFICATIONS_COMMENTS;
	}

	public static String getSettingsPushNotificationsPostCommentsUrl() {
		return WEB_API_ROOT + SETTINGS_PUSH_NOTIFICATIONS_POST_COMMENTS;
	}

	public static String getSettingsEmailNotificationsWeeklyDigestUrl() {
		return WEB_API_ROOT + SETTINGS_EMAIL_NOTIFICATIONS_WEEKLY_DIGEST;
	}

	public static String getSettingsEmailNotificationsDailyDigestUrl() {
		return WEB_API_ROOT + "settings/email/daily-digest";
	}

	public static String getSettingsInAppNotificationsPostCommentsUrl() {
		return WEB_API_ROOT + "settings/inApp/follow-post-comments";
	}

	public static String getSettingsInAppNotificationsMentionsUrl() {
		return WEB_API_ROOT + "settings/inApp/mentions";
	}

	public static String getSettingsInAppNotificationsReactionsUrl() {
		return WEB_API_ROOT + "settings/inApp/reactions";
	}

	public static String getSettingsInAppNotificationsCommentsUrl() {
		return WEB_API_ROOT + "settings/inApp/comments";
	}

	/**
	 * Reads from the push settings path. The setter below targets settings/task instead, so the
	 * two are not interchangeable.
	 */
	public static String getSettingsDueSoonReminders() {
		return WEB_API_ROOT + SETTINGS_DUE_TASK_REMINDER;
	}

	public static String getSetSettingsDueSoonReminders() {
		return WEB_API_ROOT + SET_SETTINGS_DUE_TASK_REMINDER;
	}

	public static String getSettingsNewTasks() {
		return WEB_API_ROOT + SETTINGS_NEW_TASKS;
	}

	public static String getSettingsUpdateTaskStatus() {
		return WEB_API_ROOT + SETTINGS_UPDATE_TASK_STATUS;
	}

	/**
	 * Inactive badges are always requested; there is no parameter to leave them out.
	 */
	public static String getKudosBadgeUrl() {
		return WEB_API_ROOT + GET_KUDOS_BADGE + "?includeInactive=true";
	}

	/**
	 * Always asks for the png format of the badge image.
	 */
	public static String getKudosBadgeImageUrl(String badgeId) {
		return WEB_API_ROOT + String.format(GET_KUDOS_BADGE_IMAGE, badgeId) + "?format=png";
	}

	/**
	 * Produces the same string as getUpdateProfileUrl for the same id.
	 */
	public static String getEmployeeByIdUrl(String employeeId) {
		return WEB_API_ROOT + String.format("employee/%s", employeeId);
	}

	public static String getRegisterDeviceUrl() {
		return WEB_API_ROOT + DEVICE;
	}

	public static String getUnRegisterDeviceUrl(String deviceId) {
		return WEB_API_ROOT + DEVICE + "/" + deviceId;
	}

	/**
	 * page=all is always sent, so this leave list is never paged. The group filter is skipped only
	 * for null; an empty id still adds "&groupId=".
	 */
	public static String getPeopleLeaveUrl(String managedLocationId, String leavesAfter) {
		StringBuilder url = new StringBuilder(WEB_API_ROOT);
		url.append(LEAVE_STATUS).append("?").append("leavesAfter=").append(leavesAfter).append("&page=all");

		if (managedLocationId != null) {
			url.append("&groupId=").append(managedLocationId);
		}

		return (url.toString());
	}

	public static String getLeaveStatusDetailUrl(String leaveStatusId) {
		return WEB_API_ROOT + LEAVE_STATUS + "/" + leaveStatusId;
	}

	public static String getUpToDateUrl() {
		return (WEB_API_ROOT + "version-status");
	}

	/**
	 * The admin getters from here to getResendActivationUrl fill an "employee/%s/..." template and
	 * concat it to the root. Because formatting happens before concat, a null id becomes "null" in
	 * the path instead of throwing.
	 */
	public static String getUpdateSpotlightUrl(String employeeId) {
		return WEB_API_ROOT.concat(String.format(EMPLOYEE_PROFILE_SPOTLIGHT, employeeId));
	}

	public static String getResetPasswordUrl(String employeeId) {
		return WEB_API_ROOT.concat(String.format(EMPLOYEE_ADMIN_RESET_PASSWORD, employeeId));
	}

	public static String getChangeRoleUrl(String employeeId) {
		return WEB_API_ROOT.concat(String.format(EMPLOYEE_ADMIN_CHANGE_ROLE, employeeId));
	}

	public static String getChangeStatusUrl(String employeeId) {
		return WEB_API_ROOT.concat(String.format(EMPLOYEE_ADMIN_CHANGE_STATUS, employeeId));
	}

	public static String getResendActivationUrl(String employeeId) {
		return WEB_API_ROOT.concat(String.format(EMPLOYEE_ADMIN_RESEND_ACTIVATION, employeeId));
	}

	public static String getAllRedeemBrandsUrl() {
		return WEB_API_ROOT.concat(BRAND_CATALOG);
	}

	public static String getRedeemGiftUrl() {
		return WEB_API_ROOT.concat(REDEEM_GIFT);
	}

	public static String getRewardCoworker() {
		return WEB_API_ROOT.concat(REWARD_COWORKER);
	}

	public static String getEmployeeWalletUrl() {
		return WEB_API_ROOT.concat(EMPLOYEE_WALLET);
	}

	/**
	 * Only a negative size falls back to 20; 0 is sent as "page=0". Without a date no range filter
	 * is added. With one, isGreaterThan picks "after" or "before", e.g. (d, false, -1) gives
	 * ".../transaction?page=20&before=" followed by d as formatted by
	 * DateTimeHelper.toServerFormatWithFraction.
	 */
	public static String getEmployeeWalletTransactionUrl(Date afterDate, boolean isGreaterThan, int size) {
		StringBuilder url = new StringBuilder();
		url.append(WEB_API_ROOT.concat(WALLET_TRANSACTION));
		url.append("?page=").append(String.valueOf(size < 0 ? 20 : size));

		if (afterDate != null) {
			url.append("&").append(isGreaterThan ? "after=" : "before=")
					.append(DateTimeHelper.toServerFormatWithFraction(afterDate));
		}

		return url.toString();
	}

	public static String getWalletTransactionDetailUrl(String transactionId) {
		return WEB_API_ROOT.concat(String.format(WALLET_TRANSACTION_DETAIL, transactionId));
	}

	/**
	 * The referent pager supplies the leading "?order=...", so each filter after it starts with
	 * '&'. Exactly one member filter is always sent, include or exclude, and employeeId is
	 * formatted in even when null. The keyword is added only when non-empty, and a last-sync date
	 * adds updatedAfter.
	 */
	public static String getSearchGroupUrl(String keyword, String employeeId, boolean includeEmployeeId, String referentId, int pageNumber,
										   boolean isNewer, Date lastSync) {
		StringBuilder stringBuilder = new StringBuilder(WEB_API_ROOT);
		stringBuilder.append(GROUP).append(buildPaginationParams(referentId, pageNumber, isNewer));

		if (!StringHelper.isEmpty(keyword))
			stringBuilder.append(String.format("&searchTerm=%s", keyword));

		if (includeEmployeeId)
			stringBuilder.append(String.format("&includeMemberId=%s", employeeId));
		else
			stringBuilder.append(String.format("&excludeMemberId=%s", employeeId));

		if (lastSync != null)
			stringBuilder.append("&updatedAfter=").append(DateTimeHelper.toServerFormatWithFraction(lastSync));

		return stringBuilder.toString();
	}

	public static String getGroupActionUrl(String groupId) {
		return WEB_API_ROOT.concat(String.format(GROUP_ACTION, groupId));
	}

	public static String getAllGroupColorUrl() {
		return WEB_API_ROOT.concat(GROUP_COLOR);
	}

	/**
	 * editGroup and deleteGroupUrl return this same "group/<id>" string. They use concat, so a
	 * null id throws there, whereas this String.format version yields "group/null".
	 */
	public static String getGroupDetailsUrl(String groupId) {
		return (WEB_API_ROOT.concat(GROUP)).concat(String.format("/%s", groupId));
	}

	/**
	 * Yields "group/<id>/members", since GROUP_MEMBERS supplies its own leading slash.
	 */
	public static String updateGroupMembers(String groupId) {
		return (WEB_API_ROOT.concat(GROUP)).concat(String.format("/%s", groupId)).concat(GROUP_MEMBERS);
	}

	/**
	 * The name is always sent. excludeId adds excludeGroupId only when non-empty, e.g. ("Team",
	 * "g3") gives "group/exists?name=Team&excludeGroupId=g3".
	 */
	public static String isGroupExists(String name, String excludeId) {
		return (WEB_API_ROOT.concat(GROUP_EXISTS)).concat("?").concat(String.format("name=%s", name))
				.concat(StringHelper.isEmpty(excludeId) ? "" : String.format("&excludeGroupId=%s", excludeId));
	}

	public static String createGroup() {
		return (WEB_API_ROOT.concat(GROUP));
	}

	public static String editGroup(String groupId) {
		return (WEB_API_ROOT.concat(GROUP)).concat("/").concat(groupId);
	}

	public static String leaveGroupUrl(String groupId) {
		return WEB_API_ROOT + String.format("group/%s/membership/action/leave", groupId);
	}

	public static String deleteGroupUrl(String groupId) {
		return (WEB_API_ROOT.concat(GROUP)).concat("/").concat(groupId);
	}

	/**
	 * The one getter based on RESOURCE_BASE_URL instead of WEB_API_ROOT. A null id makes concat
	 * throw.
	 */
	public static String getAttachmentUrl(String attachmentId) {
		return (RESOURCE_BASE_URL.concat(ATTACHMENT)).concat("/").concat(attachmentId);
	}

	/**
	 * Upload uses "task/<id>/resource". The delete getter and getTaskAttachmentUrl add the
	 * resource id and build identical "task/<id>/resource/<rid>" strings.
	 */
	public static String getUploadAttachmentUrl(String taskId) {
		return WEB_API_ROOT.concat(TASK).concat("/").concat(taskId).concat("/resource");
	}

	public static String getDeleteAttachmentUrl(String taskId, String resourceId) {
		return WEB_API_ROOT.concat(TASK).concat("/").concat(taskId).concat("/resource/").concat(resourceId);
	}

	/**
	 * The query is built in a fixed order. taskStatus opens it after '?', so every later piece,
	 * including the task pager's output, must begin with '&'. filterValue is dereferenced
	 * unconditionally, so a null filterValue throws NullPointerException. For status s, page 0,
	 * size 20 and no sync date, search or apps the result is
	 * "task?taskStatus=s&pageIndex=0&pageSize=20&isMyTask=...&isApproval=...", with isDueSoon and
	 * isPastDue in between only when s is the current status.
	 */
	public static String getTaskUrl(SyncTaskListParam taskListParam) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(WEB_API_ROOT).append(TASK + "?");

		// taskStatus param is always included
		urlBuilder.append("taskStatus=");
		urlBuilder.append(taskListParam.filterValue.taskStatus);

		// Yields either "&lastSync=..." or "&pageIndex=..." with an optional "&pageSize=...",
		// never both; when a sync date is set, the page values are ignored.
		String pagingParam = buildPaginationParams(taskListParam.pageIndex, taskListParam.pageSize, taskListParam.lastSyncDate);

		if (!StringHelper.isEmpty(pagingParam)) {
			urlBuilder.append(pagingParam);
		}

		// searchText param
		if (!StringHelper.isEmpty(taskListParam.filterValue.searchText)) {
			// This free text is URL-encoded; the other filter values are appended as they are.
			urlBuilder.append("&search=").append(UrlHelper.encodeURL(taskListParam.filterValue.searchText));
		}

		// isMyTask param
		urlBuilder.append("&isMyTask=").append(taskListParam.filterValue.isMyTask);

		// The due-soon and past-due flags are sent only for the CURRENT status, compared by its
		// toString text. For any other status they are dropped whatever their values.
		if (StringHelper.equals(taskListParam.filterValue.taskStatus, TaskStatus.CURRENT.toString())) {
			urlBuilder.append("&isDueSoon=").append(taskListParam.filterValue.isDueSoon);
			urlBuilder.append("&isPastDue=").append(taskListParam.filterValue.isPastDue);
		}

		urlBuilder.append("&isApproval=").append(taskListParam.filterValue.isApproval);

		// A null or empty list sends no applications parameter at all.
		if (taskListParam.filterValue.appTypes != null && !taskListParam.filterValue.appTypes.isEmpty()) {
			String[] strings = new String[taskListParam.filterValue.appTypes.size()];
			int index = 0;

			for (ApplicationType appType : taskListParam.filterValue.appTypes) {
				// Spaces are stripped from each description, so a description "A B" is sent as
				// "AB". The array is sized to the list, so index fills it exactly.
				strings[index] = appType.getDescription().replace(" ", "");
				index++;
			}

			// TextUtils.join puts commas only between entries, e.g. "AB,C".
			urlBuilder.append("&applications=").append(TextUtils.join(",", strings));
		}

		// Matches the pager's choice: the change-only flag is sent only when lastSync was sent,
		// and only for LoadChange.
		if (taskListParam.loadType == LoadType.LoadChange && taskListParam.lastSyncDate != null) {
			urlBuilder.append("&detectChangesOnly=true");
		}

		return urlBuilder.toString();
	}

	public static String getTaskWidgetUrl() {
		return WEB_API_ROOT + TASK_WIDGET;
	}

	public static String getTaskDetailUrl(String taskId) {
		return WEB_API_ROOT + TASK + "/" + taskId;
	}

	public static String getTaskApplicationUrl() {
		return WEB_API_ROOT + TASK + "/applications";
	}

	public static String getTaskAttachmentUrl(String taskId, String resourceId) {
		return WEB_API_ROOT.concat(TASK).concat("/").concat(taskId).concat("/resource/").concat(resourceId);
	}

	/**
	 * All three keys are always present, and a null enum sends an empty value, e.g.
	 * "clientApp=&clientType=X&marketPlace=Y". Values come from each enum's toString and are not
	 * encoded.
	 */
	public static String getADPAuthorizationUrl(AdpType adpApp, AdpSystemType adpClient, MarketType adpMarket) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(WEB_API_ROOT).append(ADP_AUTHORIZATION).append("?").append("clientApp=").append(adpApp != null ? adpApp.toString() : "").append("&clientType=")
				.append(adpClient != null ? adpClient.toString() : "").append("&marketPlace=").append(adpMarket != null ? adpMarket.toString() : "");

		return stringBuilder.toString();
	}

	public static String getCookieUrl() {
		return WEB_API_ROOT + CREATE_COOKIE;
	}

	/**
	 * Before sign-up the path is "signup/privacy-policy"; otherwise it is
	 * "signup/latest-privacy-policy" from PRIVACY_POLICY.
	 */
	public static String getPrivacyPolicyUrl(boolean isPreSignUp) {
		return isPreSignUp ? WEB_API_ROOT + "signup/privacy-policy" : WEB_API_ROOT + PRIVACY_POLICY;
	}

	public static String getAcceptPrivacyPolicyUrl() {
		return WEB_API_ROOT + ACCEPT_PRIVACY_POLICY;
	}

	public static String getRejectPrivacyPolicyUrl() {
		return WEB_API_ROOT + REJECT_PRIVACY_POLICY;
	}

	public static String getTermConditionUrl() {
		return WEB_API_ROOT + TERM_CONDITION;
	}

	public static String getAcceptTermConditionUrl() {
		return WEB_API_ROOT + ACCEPT_TERM_CONDITION;
	}

	public static String getRejectTermConditionUrl() {
		return WEB_API_ROOT + REJECT_TERM_CONDITION;
	}

	/**
	 * The signup token goes in as a query value via concat, so a null token throws.
	 */
	public static String getSignupTermConditionUrl(String token) {
		return WEB_API_ROOT.concat(SIGNUP_TERM_CONDITION).concat("?signupToken=").concat(token);
	}

	public static String getTimeOffBalanceUrl() {
		return WEB_API_ROOT + TIME_OFF_BALANCE;
	}

	public static String getTimeOffFutureLeaveUrl() {
		return WEB_API_ROOT + TIME_OFF;
	}

	public static String getCreateTimeOffUrl() {
		return WEB_API_ROOT + TIME_OFF_CREATE;
	}

	/**
	 * With no other parameters, the group filter opens the query with '?'. A null id skips it.
	 */
	public static String getTimeOffLeaveUrl(String managedLocationId) {
		StringBuilder url = new StringBuilder(WEB_API_ROOT);
		url.append(TIME_OFF_LEAVE);

		if (managedLocationId != null) {
			url.append("?groupId=").append(managedLocationId);
		}

		return (url.toString());
	}

	public static String getCalendarUrl() {
		return WEB_API_ROOT + CALENDAR_URL;
	}

	public static String getInboxAccessTokenUrl() {
		return WEB_API_ROOT + INBOX_ACCESS_TOKEN;
	}

	public static String getMonitoringMetricUrl() {
		return WEB_API_ROOT + MONITORING_METRIC;
	}

	public static String getRestrictionUrl() {
		return WEB_API_ROOT + "workmates-post/me/restrictions";
	}

	public static String getMemberLocationUrl(String locationId) {
		return WEB_API_ROOT + "organization/locations/" + locationId;
	}

	public static String getMemberDivisionUrl(String divisionId) {
		return WEB_API_ROOT + "organization/divisions/" + divisionId;
	}

	public static String getMemberDepartmentUrl(String departmentId) {
		return WEB_API_ROOT + "organization/departments/" + departmentId;
	}

	public static String getKudosReceiverUrl(String employeeId) {
		return WEB_API_ROOT + String.format("kudos/receiver/%s", employeeId);
	}

	public static String getViewProfileUrl(String employeeId) {
		return WEB_API_ROOT + String.format("employee/profile-url/%s", employeeId);
	}

	public static String getReceivedKudosUrl(String employeeId, String referentId, boolean isNewer, int pageNumber) {
		StringBuilder url = new StringBuilder(WEB_API_ROOT);
		url.append("kudos/received-summary/").append(employeeId);

		url.append(buildPaginationParams(referentId, pageNumber, isNewer));

		return url.toString();
	}

	public static String getGivenKudosUrl(String employeeId, String referentId, boolean isNewer, int pageNumber) {
		StringBuilder url = new StringBuilder(WEB_API_ROOT);
		url.append("kudos/given-summary/").append(employeeId);

		url.append(buildPaginationParams(referentId, pageNumber, isNewer));
		return url.toString();
	}

	/**
	 * Built with StringBuilder.append, which writes a null post id as "null" instead of throwing.
	 */
	public static String getPostSettingsUrl(String postId) {
		StringBuilder builder = new StringBuilder(WEB_API_ROOT);
		builder.append("workmates-post").append("/").append(postId).append("/settings");

		return builder.toString();
	}

	public static String getShareAppUrl(String postId) {
		StringBuilder builder = new StringBuilder(WEB_API_ROOT);
		builder.append("workmates-post").append("/").append(postId).append("/shared-external-app");

		return builder.toString();
	}

	public static String getMandatoryReadUrl(String postId) {
		return WEB_API_ROOT + String.format("mandatory-read-post/%s/read", postId);
	}

	public static String getMandatoryAnalyticUrl(String postId) {
		return WEB_API_ROOT + String.format("mandatory-read-post/%s/analytic-url", postId);
	}

	public static String getFollowChannelUrl(String groupId) {
		return WEB_API_ROOT + String.format("group/%s/follow-or-unfollow", groupId);
	}

	public static String getPendingRequestCountUrl(String groupId) {
		return WEB_API_ROOT + String.format("group/%s/pending-request-count", groupId);
	}

	public static String getCreateChannelUrl() {
		return WEB_API_ROOT + "group/create-url";
	}

	public static String getChannelSettingsUrl(String groupId) {
		return WEB_API_ROOT + String.format("group/%s/settings-url", groupId);
	}

	public static String getChannelHistoryUrl(String groupId) {
		return WEB_API_ROOT + String.format("group/%s/history-url", groupId);
	}

	/**
	 * Without a group id the count has no query. With one, "g1" gives
	 * ".../pending-count?groupId=g1".
	 */
	public static String getPendingCountUrl(String groupId) {
		if (StringHelper.isEmpty(groupId)) {
			return WEB_API_ROOT + "workmates-post/private/pending-count";
		}

		return WEB_API_ROOT + String.format("workmates-post/private/pending-count?groupId=%s", groupId);
	}

	public static String getPendingMemberUrl(String groupId) {
		return WEB_API_ROOT + String.format("group/%s/pending-membership", groupId);
	}

	/**
	 * Integer.MAX_VALUE is rendered as 2147483647, the largest page size an int allows, so the
	 * pending list is asked for in one page.
	 */
	public static String getPendingPostUrl(String groupId) {
		if (StringHelper.isEmpty(groupId)) {
			return WEB_API_ROOT + String.format("workmates-post/private/pending?pageSize=%s", Integer.MAX_VALUE);
		}

		return WEB_API_ROOT + String.format("workmates-post/private/pending?groupId=%s&pageSize=%s",
				groupId, Integer.MAX_VALUE);
	}

	public static String getPendingPostActionUrl(String postId) {
		return WEB_API_ROOT + String.format("workmates-post/private/%s/approve-or-deny", postId);
	}

	public static String getPendingMemberActionUrl(String groupId) {
		return WEB_API_ROOT + String.format("group/%s/membership/action/approve-or-deny", groupId);
	}

	public static String getRequestJoinChannelUrl(String groupId) {
		return WEB_API_ROOT + String.format("group/%s/request/member", groupId);
	}

	public static String getPollVoteUrl() {
		return WEB_API_ROOT + "poll/vote";
	}

	/**
	 * pageSize and isCompanyFeed are always sent, and groupId only when non-null.
	 * getCompanyEventHomePageUrl below follows the same layout.
	 */
	public static String getAnnounceHomePageUrl(int pageSize, String managedLocationId, boolean isCompanyFeed) {
		StringBuilder url = new StringBuilder(WEB_API_ROOT);
		url.append("home-page/announcements-and-advocacies?").append("pageSize=").append(pageSize).append("&isCompanyFeed=").append(isCompanyFeed);

		if (managedLocationId != null) {
			url.append("&groupId=").append(managedLocationId);
		}

		return url.toString();
	}

	public static String getKudosHomePageUrl(int pageSize) {
		return WEB_API_ROOT + "home-page/kudos-posts?pageSize=" + pageSize;
	}

	public static String getPostHomePageUrl(int pageSize) {
		return WEB_API_ROOT + "home-page/latest-posts?pageSize=" + pageSize;
	}

	public static String getCompanyEventHomePageUrl(int pageSize, String managedLocationId, boolean isCompanyFeed) {
		StringBuilder url = new StringBuilder(WEB_API_ROOT);
		url.append("home-page/company-events?").append("pageSize=").append(pageSize).append("&isCompanyFeed=").append(isCompanyFeed);

		if (managedLocationId != null) {
			url.append("&groupId=").append(managedLocationId);
		}

		return url.toString();
	}

	/**
	 * maximumDays is always sent as given, and the group filter follows the same null rule as the
	 * other home-page getters.
	 */
	public static String getEventHomePageUrl(int maximumDays, String managedLocationId) {
		StringBuilder url = new StringBuilder(WEB_API_ROOT);
		url.append("home-page/birthdays-anniversaries?").append("maximumDays=").append(maximumDays);

		if (managedLocationId != null) {
			url.append("&groupId=").append(managedLocationId);
		}

		return url.toString();
	}

	public static String getCreateCompanyEventUrl() {
		return WEB_API_ROOT + "company-event/permission-create-url";
	}

	/**
	 * String.format inserts a null keyword as the text "null".
	 */
	public static String getAllSkillUrl(String keyword) {
		return WEB_API_ROOT + String.format("employee-skill-tag?searchTerm=%s", keyword);
	}

	public static String getMandatoryTaskUrl() {
		return WEB_API_ROOT + "mandatory-task/mytask";
	}

	public static String getMandatoryTaskViewedUrl() {
		return WEB_API_ROOT + "employee/system-visibility/has-displayed-mandatory-tasks-congrat";
	}

	public static String getLastLoginUrl() {
		return WEB_API_ROOT + "user-tracking/last-login";
	}

	public static String getMarkMandatoryTaskUrl() {
		return WEB_API_ROOT + "employee/system-visibility/set-displayed-mandatory-tasks-congrat";
	}

	public static String getEmployeeBalanceUrl(String employeeId) {
		// Formats the root in as the first %s rather than concatenating it, giving the shape
		// "<root>employee-time-off-balance?employeeId=<id>".
		return String.format("%s%s?employeeId=%s", WEB_API_ROOT, TIME_OFF_BALANCE, employeeId);
	}

	public static String getLeavePeriodUrl() {
		return WEB_API_ROOT + "time-off/dates/leave-request-period";
	}

	public static String getTimeOffTypeUrl(String employeeId) {
		return WEB_API_ROOT + "time-off/time-off-type/visible-types?employeeId=" + employeeId;
	}

	public static String getAvailableDateUrl(String employeeId, int year) {
		return WEB_API_ROOT + String.format("time-off/dates/pending-or-approved?employeeId=%s&year=%s", employeeId, String.valueOf(year));
	}

	public static String getVisibleEmployeeUrl() {
		return WEB_API_ROOT + "employee/security-scope/list";
	}

	public static String getFieldPermissionUrl() {
		return WEB_API_ROOT + "time-off/field-permissions";
	}

	/**
	 * A second create path, "time-off/v2/create", separate from getCreateTimeOffUrl's
	 * "time-off/create".
	 */
	public static String createTimeOffUrl() {
		return WEB_API_ROOT + "time-off/v2/create";
	}

	public static String checkTimeOffUrl() {
		return WEB_API_ROOT + "time-off/has-custom-field";
	}

	public static String getCommentLikeUrl(String commentId) {
		return WEB_API_ROOT + String.format("comment/%s/like", commentId);
	}

	public static String getFieldDetailUrl() {
		return WEB_API_ROOT + "employee/fields";
	}

	public static String getApprovalTaskRequestUrl(String taskId) {
		return WEB_API_ROOT + String.format("task/%s/action", taskId);
	}

	public static String getTimeOffRequestDetailUrl(String timeOffRequestId) {
		return WEB_API_ROOT + String.format("time-off/details/%s", timeOffRequestId);
	}

	public static String getTimeOffRequestCancelUrl(String timeOffRequestId) {
		return WEB_API_ROOT + String.format("time-off/details/%s/cancel", timeOffRequestId);
	}

	public static String getRecruitApplicationUrl() {
		return WEB_API_ROOT + "application/visible-apps";
	}

	public static String getJobUrl(String jobId) {
		return WEB_API_ROOT + String.format("job/%s/url", jobId);
	}

	public static String getApplicantUrl(String applicantId) {
		return WEB_API_ROOT + String.format("applicant/%s/url", applicantId);
	}

	public static String getApplicantEmailUrl(String applicantId) {
		return WEB_API_ROOT + String.format("applicant/%s/new-email-url", applicantId);
	}

	/**
	 * The detect pager opens the query, so the filters follow with '&'. A non-null search is
	 * URL-encoded and sent even when empty. The date range is sent only when both ends are set:
	 * each is passed through DateTimeHelper.localToUtc and formatted as "yyyy-MM-dd'T'HH:mm:ss"
	 * with no zone or fraction, and one end alone adds nothing. Rebinding the parameters to the
	 * converted values is local to this method.
	 */
	public static String getRecruitJobUrl(LoadType type, String search, String status, Date from, Date to,
										  int pageIndex, int pageSize, Date lastSyncDate) {
		StringBuilder urlBuilder = new StringBuilder(WEB_API_ROOT);
		urlBuilder.append("job").append(buildDetectParams(type, pageIndex, pageSize, lastSyncDate));

		if (search != null) {
			urlBuilder.append("&search=").append(UrlHelper.encodeURL(search));
		}

		if (status != null) {
			urlBuilder.append("&jobStatusIds=").append(status);
		}

		if (from != null && to != null) {
			to = DateTimeHelper.localToUtc(to);
			from = DateTimeHelper.localToUtc(from);
			urlBuilder.append("&fromOpenOnDate=").append(DateTimeHelper.format(from, "yyyy-MM-dd'T'HH:mm:ss"))
					.append("&toOpenOnDate=").append(DateTimeHelper.format(to, "yyyy-MM-dd'T'HH:mm:ss"));
		}

		return urlBuilder.toString();
	}

	/**
	 * Uses the same scheme as getRecruitJobUrl, with two independent date ranges, applied and
	 * last-updated. Each range needs both ends and is converted with localToUtc before formatting.
	 * jobId, search and status are each added only when non-null.
	 */
	public static String getRecruitApplicantUrl(String jobId, LoadType type, String search, String status, Date applyFrom,
												Date applyTo, Date updateFrom, Date updateTo, int pageIndex, int pageSize, Date lastSyncDate) {
		StringBuilder urlBuilder = new StringBuilder(WEB_API_ROOT);
		urlBuilder.append("applicant").append(buildDetectParams(type, pageIndex, pageSize, lastSyncDate));

		if (jobId != null) {
			urlBuilder.append("&jobId=").append(jobId);
		}

		if (search != null) {
			urlBuilder.append("&search=").append(UrlHelper.encodeURL(search));
		}

		if (status != null) {
			urlBuilder.append("&statuses=").append(status);
		}

		if (applyFrom != null && applyTo != null) {
			applyTo = DateTimeHelper.localToUtc(applyTo);
			applyFrom = DateTimeHelper.localToUtc(applyFrom);
			urlBuilder.append("&fromAppliedDate=").append(DateTimeHelper.format(applyFrom, "yyyy-MM-dd'T'HH:mm:ss"))
					.append("&toAppliedDate=").append(DateTimeHelper.format(applyTo, "yyyy-MM-dd'T'HH:mm:ss"));
		}

		if (updateFrom != null && updateTo != null) {
			updateTo = DateTimeHelper.localToUtc(updateTo);
			updateFrom = DateTimeHelper.localToUtc(updateFrom);
			urlBuilder.append("&fromLastUpdatedDate=").append(DateTimeHelper.format(updateFrom, "yyyy-MM-dd'T'HH:mm:ss"))
					.append("&toLastUpdatedDate=").append(DateTimeHelper.format(updateTo, "yyyy-MM-dd'T'HH:mm:ss"));
		}

		return urlBuilder.toString();
	}

	public static String getApplicantStatusUrl() {
		return WEB_API_ROOT + "applicant/statuses";
	}

	public static String getJobById(String jobId) {
		return WEB_API_ROOT + String.format("job/%s", jobId);
	}

	/**
	 * typeIds is added only when non-empty, and the approval filter when non-null. Each date is
	 * formatted as "yyyy-MM-dd'T'HH:mm:ss" on its own, so a start date can be sent without an end
	 * date.
	 */
	public static String getTimeOffRequestUrl(String typeIds, String status, LoadType type, String approval,
											  Date from, Date to, int pageIndex, int pageSize, Date lastSyncDate) {
		StringBuilder urlBuilder = new StringBuilder(WEB_API_ROOT);
		urlBuilder.append(TIME_OFF + "-request").append(buildDetectParams(type, pageIndex, pageSize, lastSyncDate));

		if (!StringHelper.isEmpty(typeIds)) {
			urlBuilder.append("&timeOffTypeIds=").append(typeIds);
		}else if (status != null) {
			urlBuilder.append("&timeOffTypeIds=").append(status);
		}

		if (approval != null) {
			urlBuilder.append("&approvalStatus=").append(approval);
		}

		if (from != null) {
			urlBuilder.append("&startDate=").append(DateTimeHelper.format(from, "yyyy-MM-dd'T'HH:mm:ss"));
		}

		if (to != null) {
			urlBuilder.append("&endDate=").append(DateTimeHelper.format(to, "yyyy-MM-dd'T'HH:mm:ss"));
		}

		return urlBuilder.toString();
	}

	public static String getTimeOffRecentUrl() {
		return WEB_API_ROOT + TIME_OFF + "-request/recent";
	}

	/**
	 * The accept-invite and setup-token getters both fill a "signup/%s/..." template with the
	 * request id.
	 */
	public static String getAcceptInviteUrl(String requestId) {
		return WEB_API_ROOT + String.format("signup/%s/accept", requestId);
	}

	public static String getSetupTokenUrl(String requestId) {
		return WEB_API_ROOT + String.format("signup/%s/invitation", requestId);
	}

	public static String getCreateSignUpUrl() {
		return WEB_API_ROOT + "signup/hrcloud";
	}

	public static String getNewUserSignUpUrl() {
		return WEB_API_ROOT + "signup/create-account";
	}

	public static String getValidationUrl() {
		return WEB_API_ROOT + "validation";
	}

	/**
	 * The app id goes into the query unchanged.
	 */
	public static String getAppInfoUrl(String androidAppId) {
		return WEB_API_ROOT + "app-info?androidAppId=" + androidAppId;
	}

	/**
	 * Edits go to ".../update" suffixes rather than to the plain post and comment detail paths.
	 */
	public static String getEditPostUrl(String postId) {
		return WEB_API_ROOT + String.format("workmates-post/%s/update", postId);
	}

	public static String getEditCommentUrl(String postId, String commentId) {
		return WEB_API_ROOT + String.format("workmates-post/%s/comment/%s/update", postId, commentId);
	}

	public static String getRefreshUrl() {
		return WEB_API_ROOT + "url/refresh";
	}

	public static String getMercatorUrl() {
		return WEB_API_ROOT + "account/mercator-authorization-url";
	}

	/**
	 * from and to are pre-formatted strings placed unchanged into the query.
	 */
	public static String getLeaveHolidayUrl(String typeId, String from, String to) {
		return WEB_API_ROOT + "time-off/holidays/" + typeId + "?startDate=" + from + "&endDate=" + to;
	}

	/**
	 * Always returns a query that starts with "?order=", so callers must append it directly after
	 * the path and add their own filters with '&'. A pageNumber of 0 omits page, a positive one is
	 * sent, and a negative one becomes "all". Empty include ids are dropped, and if none remain no
	 * includeIds key is sent. Example: ("r2", -1, true, "a", "", "b") gives
	 * "?order=newer&referentid=r2&page=all&includeIds=a,b". Calls without ids pass an empty
	 * varargs array.
	 */
	private static String buildPaginationParams(String referId, int pageNumber, boolean isNewer, String... includeIds) {
		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append(isNewer ? "?order=newer" : "?order=older");

		if (!StringHelper.isEmpty(referId)) {
			urlBuilder.append("&referentid=").append(referId);
		}

		if (pageNumber != 0) {
			urlBuilder.append("&page=").append(pageNumber > 0 ? pageNumber : "all");
		}

		if (includeIds != null && includeIds.length > 0) {
			List<String> validIds = new ArrayList<>();

			for (String id : includeIds) {
				if (!StringHelper.isEmpty(id)) {
					validIds.add(id);
				}
			}

			if (!CollectionHelper.isEmpty(validIds)) {
				urlBuilder.append("&includeIds=").append(StringHelper.join(validIds, ","));
			}
		}

		return urlBuilder.toString();
	}

	/**
	 * Continues an existing query, so its output starts with '&'. A sync date replaces paging
	 * entirely: (2, 50, d) gives only "&lastSync=<d>", while (2, 0, null) gives "&pageIndex=2",
	 * the size being dropped when not positive. Its output is therefore never empty.
	 */
	private static String buildPaginationParams(int pageIndex, int pageSize, Date lastSync) {
		StringBuilder urlBuilder = new StringBuilder();

		if (lastSync != null) {
			urlBuilder.append("&lastSync=").append(DateTimeHelper.toServerFormatWithFraction(lastSync));
		} else {
			urlBuilder.append("&pageIndex=").append(pageIndex);
			if (pageSize > 0) {
				urlBuilder.append("&pageSize=").append(pageSize);
			}
		}

		return urlBuilder.toString();
	}

	/**
	 * Opens a query and always includes pageIndex. Unlike the task pager, it keeps the page values
	 * when a sync date is present. For example (LoadChange, 0, 25, null) gives
	 * "?pageIndex=0&pageSize=25", with no change-only flag because there is no sync date, while
	 * (LoadChange, 1, 0, d) gives "?pageIndex=1&lastSync=<d>&detectChangesOnly=true".
	 */
	private static String buildDetectParams(LoadType type, int pageIndex, int pageSize, Date lastSync) {
		StringBuilder urlBuilder = new StringBuilder("?pageIndex=");
		urlBuilder.append(pageIndex);

		if (pageSize > 0) {
			urlBuilder.append("&pageSize=").append(pageSize);
		}

		if (lastSync != null) {
			urlBuilder.append("&lastSync=").append(DateTimeHelper.toServerFormatWithFraction(lastSync));

			if (type == LoadType.LoadChange) {
				urlBuilder.append("&detectChangesOnly=true");
			}
		}

		return urlBuilder.toString();
	}
}
