/*
 * Kinds of survey field; Section rows get bold text and can collapse.
 */
package drataren.workmates.kotlin.task.model

enum class FieldType {
  Section, SingleText, Selection, MultipleSelection, Toggle, StarRating, ScaleRating, EmojiRating, ParagraphText
}
