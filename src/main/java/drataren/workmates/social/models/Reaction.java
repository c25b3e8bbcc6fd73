/*
 * Holds one reaction type on a post with its count and whether the signed-in user made it. The id
 * is derived from author and type, so setId has no effect.
 */
package drataren.workmates.social.models;

import drataren.workmates.shared.model.EntityBase;

public class Reaction extends EntityBase<String> {

    public int count;
    public String reactionType;
    public String authorId;
    public boolean isReactedByLoggedInUser;

    @Override
    public String getId() {
        // Example: author "u1" and type "Happy" give "u1_Happy"; a null part shows as "null".
        return String.format("%s_%s", authorId, reactionType);
    }

    @Override
    public void setId(String id) {
    }

    public enum ReactionType {
        ThumbsUp,
        Inspired,
        Excited,
        Happy,
        Sad,
        Angry

    }

    /**
     * Pairs a post id with a reaction type.
     */
    public static class React {
        public String postId;
        public String reactionType;

        public React(String postId, String reactionType) {
            this.postId = postId;
            this.reactionType = reactionType;
        }
    }
}
