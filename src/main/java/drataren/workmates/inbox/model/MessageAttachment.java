/*
 * Gson model of a file attached to a message.
 */
package drataren.workmates.inbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageAttachment implements Serializable {
    /**
     * Name and resourceId accept both key spellings on read; the other fields carry no annotation.
     */
    @SerializedName(value = "Name", alternate = "name")
    public String name;
    public String path;
    public String mimeType;
    public Long sizeInBytes;
    @SerializedName(value = "ResourceId", alternate = "resourceId")
    public String resourceId;
}
