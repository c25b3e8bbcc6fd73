/*
 * Holds two Tenor renditions; Gson fills tinyGif from the JSON key tinygif and fills gif by its
 * field name.
 */
package drataren.workmates.chat.chatDetail.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TenorMediaModel implements Serializable {
    @SerializedName("tinygif")
    public TenorGifModel tinyGif;

    public TenorGifModel gif;

}
