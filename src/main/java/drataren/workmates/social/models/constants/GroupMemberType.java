/*
 * Three roles a group member can hold: Admin, Member or Moderator.
 */
package drataren.workmates.social.models.constants;

public enum GroupMemberType {
    Admin, Member, Moderator
}
