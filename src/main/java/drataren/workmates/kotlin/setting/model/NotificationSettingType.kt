/*
 * Enumerates notification setting categories; NONE is declared first, so its ordinal is zero.
 */
package drataren.workmates.kotlin.setting.model

enum class NotificationSettingType {
    NONE, MENTION_TAG, COMMENT, REACTION, POST_COMMENT, CHAT, MESSAGE, POST
}
