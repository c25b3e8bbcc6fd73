/*
 * Serializable payload describing a message's kind and its attachments, media, article or meeting
 * details.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;
import java.util.List;

public class MessageInfo implements Serializable {
    public MessageType type;
    public List<MessageAttachment> attachments;
    public List<MessageMedia> media;
    public String url;
    public String mime;
    public String resource;
    public String name;
    public String data;
    public Integer width;
    public Integer height;
    public MessageArticle article;
    public Integer meetingType;
    public String joinUrl;
    public String meetingId;
    public String meetingPassword;

    /**
     * With no type the info counts as empty.
     */
    public MessageInfo() {
        this(null);
    }

    public MessageInfo(MessageType type) {
        this.type = type;
    }

    /**
     * Emptiness depends only on type; other fields may be set on an empty info.
     */
    public boolean isEmpty() {
        return type == null;
    }
}
