/*
 * Enumerates the kinds of chat entries and attachments that models tag themselves with.
 */
package drataren.workmates.chat.chatDetail.models;

public enum ChatItemType {
    FILE,
    MESSAGE,
    GIF_MESSAGE,
    LEAVE_MESSAGE,
    REMOVE_MESSAGE,
    INVITE_MESSAGE,
    SYSTEM_MESSAGE,
    CHANNEL_NAME_MESSAGE
}
