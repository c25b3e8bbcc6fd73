/*
 * Groups widgets into three categories: social, system and custom.
 */
package drataren.workmates.kotlin.channel.model

enum class WidgetCategoryType {
    SocialWidget,
    SystemWidget,
    CustomWidget;
}
