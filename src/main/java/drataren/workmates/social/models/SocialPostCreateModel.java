/*
 * Builds the request body for a new post by copying fields from an ApiSocialItem. It also turns a
 * map of posting types to ids into a comma-separated privacyType plus per-type id arrays. The
 * constructor copies the fields first and then calls updatePolicy, which a subclass can call again
 * to recompute the audience.
 */
package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;

public class SocialPostCreateModel {
    public String newHireId;
    public String content;
    public String groupId;
    public String tag;
    public SocialLocation checkin;
    public String notificationSmsText;
    public boolean notifyAudienceUsingSms;
    public boolean notifyAudienceUsingPush;
    public boolean notifyAudienceUsingEmail;
    public String feelingType;
    public ArticleDetails articleDetails;
    public String contentType;
    public String privacyType;
    public String[] visibleForLocationIds;
    public String[] visibleForDivisionIds;
    public String[] visibleForDepartmentIds;
    public List<String> media;
    public List<String> attachments;
    public List<PollAnswerModel> answers;
    public String sharedPostId;
    public List<String> taggedEmployees;
    public boolean isCompanyAnnouncement;
    public boolean areCommentsEnabled;

    public SocialPostCreateModel(String groupId, ApiSocialItem socialItem, String content, Map<PostingType, ArrayList<String>> mapPolicy) {
        this.content = content;
        this.groupId = groupId;
        this.tag = socialItem.tag;
        this.checkin = socialItem.checkin;

        this.newHireId = socialItem.newHireId;
        this.notificationSmsText = socialItem.notificationSmsText;
        this.notifyAudienceUsingSms = socialItem.notifyAudienceUsingSms;
        this.notifyAudienceUsingPush = socialItem.notifyAudienceUsingPush;
        this.notifyAudienceUsingEmail = socialItem.notifyAudienceUsingEmail;
        this.feelingType = socialItem.feelingType;
        this.articleDetails = socialItem.articleDetails;
        // contentType must be non-null, because its enum name is stored as text.
        this.contentType = socialItem.contentType.name();
        this.taggedEmployees = socialItem.taggedEmployees;
        this.isCompanyAnnouncement = socialItem.isCompanyAnnouncement;
        this.areCommentsEnabled = socialItem.areCommentsEnabled;

        updatePolicy(mapPolicy);
    }

    protected void updatePolicy(Map<PostingType, ArrayList<String>> mapPolicy) {
        privacyType = null;
        // A null or empty map makes the post visible to everyone.
        if (mapPolicy == null || mapPolicy.size() == 0) {
            privacyType = SocialItemHelper.getPostPrivacy(PostingType.EVERYONE);
            return;
        }

        // This local builder shadows the privacyType field, and the field is only assigned from it
        // after the loop.
        StringBuilder privacyType = new StringBuilder();
        for (Map.Entry<PostingType, ArrayList<String>> entry : mapPolicy.entrySet()) {
            PostingType postType = entry.getKey();
            ArrayList<String> ids = entry.getValue();
            String[] arrays = null;

            // A null or empty id list leaves arrays null, so the matching visibleFor field for
            // that posting type becomes null.
            if (!CollectionHelper.isEmpty(ids)) {
                arrays = new String[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    arrays[i] = ids.get(i);
                }
            }
            // Only LOCATION, DIVISION and DEPARTMENT store ids; any other key, such as EVERYONE,
            // adds only its privacy label.
            if (postType == PostingType.LOCATION) visibleForLocationIds = arrays;
            else if (postType == PostingType.DIVISION) visibleForDivisionIds = arrays;
            else if (postType == PostingType.DEPARTMENT) visibleForDepartmentIds = arrays;

            // Labels are joined with commas in the map's iteration order. For example, LOCATION
            // then DEPARTMENT yields the location label, a comma, then the department label, each
            // as returned by SocialItemHelper.
            if (privacyType.length() > 0) privacyType.append(",");
            privacyType.append(SocialItemHelper.getPostPrivacy(postType));
        }
        this.privacyType = privacyType.toString();
    }
}
