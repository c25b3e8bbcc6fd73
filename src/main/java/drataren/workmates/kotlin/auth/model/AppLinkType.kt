/*
 * The eight kinds of app link an AppLinkModel can carry.
 */
package drataren.workmates.kotlin.auth.model

enum class AppLinkType {
    ACTIVATION, VERIFICATION, RESET_PASSWORD, MERCATOR, TASK_DETAIL, TASK_LIST, SURVEY, BUNDLE_POST
}
