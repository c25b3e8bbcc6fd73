/*
 * Tells, for one post id, whether more comments remain.
 */
package drataren.workmates.social.models;

public class MoreSocialCommentModel {
	public String postId;
	public boolean hasMoreItems;

	public MoreSocialCommentModel(String postId, boolean hasMoreItems) {
		this.postId = postId;
		this.hasMoreItems = hasMoreItems;
	}
}
