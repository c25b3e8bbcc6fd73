/*
 * Base record for chat attachment info: a string id plus a ChatItemType set by subclasses.
 */
package drataren.workmates.chat.chatDetail.models;

public class ChatItemInfo {
    public String id;
    public ChatItemType chatItemType;

    public ChatItemInfo(String id) {
        this.id = id;
    }
}
