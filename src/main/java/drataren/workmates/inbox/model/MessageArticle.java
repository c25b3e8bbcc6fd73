/*
 * Gson model of an article preview attached to a message.
 */
package drataren.workmates.inbox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import drataren.workmates.kotlin.feed.model.ArticleType;

public class MessageArticle implements Serializable {
    /**
     * Each field is written under its capitalized key and read from either the capitalized or the
     * camel-case key.
     */
    @SerializedName(value = "Type", alternate = "type")
    public ArticleType type;
    @SerializedName(value = "ImageUrl", alternate = "imageUrl")
    public String imageUrl;
    @SerializedName(value = "ImageWidth", alternate = "imageWidth")
    public Integer imageWidth;
    @SerializedName(value = "ImageHeight", alternate = "imageHeight")
    public Integer imageHeight;
}
