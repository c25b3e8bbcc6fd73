/*
 * Extends the post request with an availability status and leave dates. When createsPost is false,
 * it clears the post fields so only the status data remains.
 */
package drataren.workmates.social.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import drataren.workmates.social.models.api.ApiSocialItem;

public class StatusPostCreateModel extends SocialPostCreateModel implements Serializable {
    /**
     * Gson reads and writes this field under the JSON key status.
     */
    @SerializedName("status")
    public String selectedAvailabilityStatus;
    public boolean createsPost;
    public String returningOn;
    public String leavingOn;

    public StatusPostCreateModel(String groupId, ApiSocialItem socialItem, String content, String selectedAvailabilityStatus, boolean createsPost,
                                 String leavingOn, String returningOn, Map<PostingType, ArrayList<String>> mapPolicy) {
        // Passing a null map makes the parent set the everyone privacy; the given map is applied
        // below only when createsPost is true.
        super(groupId, socialItem, content, null);
        this.selectedAvailabilityStatus = selectedAvailabilityStatus;
        this.createsPost = createsPost;
        this.returningOn = returningOn;
        this.leavingOn = leavingOn;
        if (!createsPost) {
            this.content = null;
            this.media = null;
            this.articleDetails = null;
            this.checkin = null;
            this.feelingType = null;
            this.taggedEmployees = null;
        } else {
            updatePolicy(mapPolicy);
        }
    }
}
