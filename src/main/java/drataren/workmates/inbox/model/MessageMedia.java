/*
 * Gson model of an audio, video or image item attached to a message.
 */
package drataren.workmates.inbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageMedia implements Serializable {
    /**
     * Annotated fields are written under the capitalized key and read from either spelling; path,
     * mimeType, sizeInBytes, thumbnail and videoScaleSize carry no annotation.
     */
    @SerializedName(value = "Name", alternate = "name")
    public String name;
    public String path;
    public String mimeType;
    public Long sizeInBytes;
    @SerializedName(value = "ResourceId", alternate = "resourceId")
    public String resourceId;
    @SerializedName(value = "DurationInSeconds", alternate = "durationInSeconds")
    public Double durationInSeconds;
    @SerializedName(value = "Height", alternate = "height")
    public Integer height;
    @SerializedName(value = "Width", alternate = "width")
    public Integer width;
    public String thumbnail;
    @SerializedName(value = "ThumbnailResourceId", alternate = "thumbnailResourceId")
    public String thumbnailResourceId;
    public String videoScaleSize;
}
