/*
 * Carries only the text of a new comment, set once by the constructor.
 */
package drataren.workmates.social.models;

public class SocialCommentCreateModel {
    public String content;

    public SocialCommentCreateModel(String content) {
        this.content = content;
    }
}
