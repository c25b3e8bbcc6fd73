/*
 * Who may post or pin in a group; allowPost returns true for Custom.
 */
package drataren.workmates.group.model.constants;

public enum GroupRestriction {

    Admin, Anyone, Moderator, AdministratorOrModerator, Custom
}
