/*
 * Audience kinds; PostUIModel reads LOCATION, DIVISION and DEPARTMENT from its policy map.
 */
package drataren.workmates.social.models;

public enum PostingType {
    CUSTOM,
    CHANNEL,
    EVERYONE,
    LOCATION,
    DIVISION,
    DEPARTMENT
}
