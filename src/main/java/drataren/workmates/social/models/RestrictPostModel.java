/*
 * Pairs a post id with its restrictions, each a named list of entity ids.
 */
package drataren.workmates.social.models;

import java.util.List;

public class RestrictPostModel {
    public String postId;
    public List<RestrictModel> restricts;

    public RestrictPostModel(String postId, List<RestrictModel> restricts) {
        this.postId = postId;
        this.restricts = restricts;
    }
}
