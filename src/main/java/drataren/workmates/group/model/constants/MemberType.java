/*
 * A member's role; GroupMember treats Admin and Moderator as elevated.
 */
package drataren.workmates.group.model.constants;

public enum MemberType {

    Admin, Member, Moderator
}
