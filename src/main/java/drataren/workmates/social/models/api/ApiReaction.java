/*
 * Serializable reaction data: a summary with reaction type, count, author id and whether the
 * logged-in user reacted, plus a nested React request pairing a post id with a reaction type.
 */
package drataren.workmates.social.models.api;

import java.io.Serializable;

public class ApiReaction implements Serializable {
    public boolean isReactedByLoggedInUser;
    public String authorId;
    public String reactionType;
    public int count;

    public static class React implements Serializable {
        public String postId;
        public String reactionType;

        public React(String postId, String reactionType) {
            this.postId = postId;
            this.reactionType = reactionType;
        }
    }
}
