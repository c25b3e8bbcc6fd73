/*
 * Holds the details of a link or image attachment: the page URL, title, summary, preview image and
 * its size, the attachment kind, and the parse state. Gson maps AttachmentType through its
 * SerializedName values. The class is Serializable, so it can travel inside CreateCommentModel.
 * isEmpty and getUrl both look at articleUrl first and imageUrl second.
 */
package drataren.workmates.social.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import drataren.android.utils.helper.StringHelper;

public class ArticleDetails implements Serializable {

	public String articleUrl;
	public String title;
	public String summary;
	public String imageUrl;
	public AttachmentType type;
	public ParseResult parseResult;
	public Integer imageWidth;
	public Integer imageHeight;
	public ArticleDetails() {
	}
	public ArticleDetails(String title, String summary, String imageUrl, String articleUrl) {
		this.title = title;
		this.summary = summary;
		this.imageUrl = imageUrl;
		this.articleUrl = articleUrl;
	}
	public ArticleDetails(String url, AttachmentType type, ParseResult parseResult) {
		this.articleUrl = url;
		this.type = type;
		this.parseResult = parseResult;
	}

	/**
	 * A blank imageUrl, as StringHelper judges it, becomes null. parseResult is dropped, so only
	 * the fetched fields remain afterwards.
	 */
	public void normalize(){
		if (StringHelper.isEmpty(imageUrl)){
			imageUrl = null;
		}
		this.parseResult = null;
	}

	/**
	 * True only when both URLs are blank. A title or summary on its own still counts as empty.
	 */
	public boolean isEmpty(){
		return StringHelper.isEmpty(articleUrl)
				&& StringHelper.isEmpty(imageUrl);
	}

	/**
	 * Example: a blank articleUrl with imageUrl set returns imageUrl. When both are blank,
	 * imageUrl is returned as it stands.
	 */
	public String getUrl(){
		return !StringHelper.isEmpty(articleUrl)
				? articleUrl : imageUrl;
	}

	public enum ParseResult{
		ParseSuccess,
		NotComplete,
	}

	public enum AttachmentType{
		@SerializedName("Website")
		Website,
		@SerializedName("Image")
		Image,
		@SerializedName(value = "YoutubeVideo")
		YoutubeVideo,
		@SerializedName(value = "VimeoVideo")
		VimeoVideo,
		@SerializedName(value = "VevoVideo")
		VevoVideo,
		@SerializedName(value = "Giphy")
		Giphy,
	}
}
