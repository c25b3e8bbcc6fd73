/*
 * Holds one comment on a social post as a synced entity, keeping its string id in a protected
 * field behind the getter and setter that SyncEntity requires.
 */
package drataren.workmates.social.models;

import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.SyncEntity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.api.PostPermission;

public class SocialComment extends SyncEntity<String> {
    /**Id of post*/
    public String postId;
    public String groupId;
    public String authorId;
    public String content;
    public Date createdOn;
    public List<SocialMedia> media;
    public PostPermission permissions;
    public boolean isLikedByLoggedInUser;
    public boolean isAlreadyInCache = true;
    public String postOwnerId;
    public ArticleDetails articleDetails;
    public boolean isPending;
    public boolean isCommentEdited;
    public long likeCount;

    protected String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns id when it is non-empty and otherwise the tempId inherited from SyncEntity, so
     * callers get a usable key before id is set.
     */
    public String getIdOrTempId() {
        return !StringHelper.isEmpty(id) ? id : tempId;
    }
}
