/*
 * Request model for a kudos post, adding the badge id, points and receivers to the shared post
 * fields copied from an API item.
 */
package drataren.workmates.kudos.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.SocialPostCreateModel;
import drataren.workmates.social.models.api.ApiSocialItem;

public class KudosPostCreateModel extends SocialPostCreateModel {

    public String badgeId;
    public int points;
    public List<String> givenToEmployeeIds;

    public KudosPostCreateModel(String employeeId, ApiSocialItem model, String comment, Map<PostingType, ArrayList<String>> mediaIdMap) {
        super(employeeId, model, comment, mediaIdMap);
        // The source item must carry a badge, since its id is read without a null check. The
        // receiver list is shared with the item, not copied.
        this.badgeId= model.badge.id;
        this.points = model.points;
        this.givenToEmployeeIds = model.givenToEmployeeIds;
    }
}
