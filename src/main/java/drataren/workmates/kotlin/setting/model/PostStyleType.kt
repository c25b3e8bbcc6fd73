/*
 * Enumerates post styles; TenantSettingModel uses it for birthday and anniversary posts.
 */
package drataren.workmates.kotlin.setting.model

enum class PostStyleType {
    Static, Animated, Custom
}
