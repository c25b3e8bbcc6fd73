/*
 * Groups an immutable set of comments under a post id, with both values given to the constructor.
 */
package drataren.workmates.social.models;

import drataren.android.utils.structure.ImmutableSet;

public class SocialCommentModel {
    public ImmutableSet<SocialComment> comments;
    public String postId;

    public SocialCommentModel(String postId, ImmutableSet<SocialComment> comments) {
        this.postId = postId;
        this.comments = comments;
    }
}
