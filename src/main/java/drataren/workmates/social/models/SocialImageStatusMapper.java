/*
 * Declares a class with no fields or methods.
 */
package drataren.workmates.social.models;

public class SocialImageStatusMapper {
}
