/*
 * Enum with no constants, so a variable of this type can only hold null.
 */
package drataren.workmates.social.models.constants;

public enum PostPrivacyType {
}
