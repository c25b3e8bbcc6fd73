/*
 * The content of a new comment: its text, a list of media strings and article details. Because it
 * is Serializable, ArticleDetails has to be Serializable too, and it is.
 */
package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.List;

public class CreateCommentModel implements Serializable {
	public String content;
	public List<String> media;
	public ArticleDetails articleDetails;

	public CreateCommentModel(String content, List<String> media, ArticleDetails details) {
		this.media = media;
		this.content = content;
		this.articleDetails = details;
	}
}
