/*
 * One Tenor result: an id plus its media renditions, which Gson reads from the JSON key
 * media_formats.
 */
package drataren.workmates.chat.chatDetail.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TenorFormatModel implements Serializable {
    public String id;

    @SerializedName("media_formats")
    public TenorMediaModel mediaFormats;

}
