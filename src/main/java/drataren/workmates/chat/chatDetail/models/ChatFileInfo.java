/*
 * Holds a file attachment's path, name, size and pixel dimensions, and tags itself as
 * ChatItemType.FILE so it can be told apart from other ChatItemInfo kinds.
 */
package drataren.workmates.chat.chatDetail.models;

public class ChatFileInfo extends ChatItemInfo{
    public String path;
    public String name;
    public int size;
    public int width;
    public int height;

    public ChatFileInfo(String id, String path, String name, int size, int width, int height) {
        super(id);
        chatItemType = ChatItemType.FILE;
        this.path = path;
        this.name = name;
        this.size = size;
        this.width = width;
        this.height = height;
    }
}
