/*
 * Declares an empty public class with no fields or methods.
 */
package drataren.workmates.social.business;

public class InAppNotificationService {}
