/*
 * Editable post state that holds a kudos badge, points, receiver ids and editor media keyed by
 * placeholder id. isDirty decides by the entity's content type whether the required text and ids
 * are present.
 */
package drataren.workmates.kudos.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import drataren.android.utils.helper.StringHelper;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;

public class KudosPostUIModel extends PostUIModel {

    public final HashMap<String, ApiFileInfo> mediaMap = new HashMap<>();
    protected KudosBadge kudosBadge;
    protected int points;
    protected final ArrayList<String> givenPeopleIds = new ArrayList<>();

    public String positionId;

    public KudosPostUIModel(ApiSocialItem entity, Context context, int fileUploadThreshold) {
        super(entity, context, fileUploadThreshold);
        // This overrides the type the entity arrived with, so isDirty takes the kudos branch
        // unless the type is changed later.
        this.entity.contentType = ContentType.KudosPost;
    }

    @Override
    public boolean isDirty() {
        // Every branch below also requires this, so an invalid or unchanged post is never dirty.
        boolean result = _isValid && super.isDirty();

        if (this.entity.contentType == ContentType.KudosPost) {
            return !StringHelper.isEmpty(entity.content) && result;
        }

        if(this.entity.contentType == ContentType.PromotionPost){
            // A promotion needs either a position id or a title, and also a promoted employee id
            // and content. For example, a position id with an empty title still passes.
            return  !((StringHelper.isEmpty(positionId) && StringHelper.isEmpty(entity.title)) || StringHelper.isEmpty(entity.promotedEmployeeId)
                    || StringHelper.isEmpty(entity.content)) && result;
        }
        if(entity.contentType == ContentType.AnnounceHirePost){
            return  !(StringHelper.isEmpty(entity.newHireId) || StringHelper.isEmpty(entity.content)) && result;
        }
        // Any other content type depends only on validity and the parent's dirty state.
        return result;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setKudosBadge(KudosBadge kudosBadge) {
        // Passing null keeps the previous badge rather than clearing it.
        if (kudosBadge != null)
            this.kudosBadge = kudosBadge;
    }

    public void setGivenPeopleIds(List<String> peopleIds) {
        // The ids are replaced rather than merged, and null leaves the list empty.
        this.givenPeopleIds.clear();
        if (peopleIds != null)
            this.givenPeopleIds.addAll(peopleIds);
    }

    public void setKudosModel(List<String> peopleIds, KudosBadge kudosBadge) {
        this.setGivenPeopleIds(peopleIds);
        this.setKudosBadge(kudosBadge);
    }

    public ArrayList<String> getGivenPeopleIds() {
        // This returns the backing list itself, so changes made by the caller change this model.
        return givenPeopleIds;
    }

    public KudosBadge getKudosBadge() {
        return kudosBadge;
    }

    public int getPoints(){
        return points;
    }

    public void setPoints(int point){
        points = point;
    }

    public void addEditorMedia(String attachmntPlaceHolderId, ApiFileInfo entityModeMedialHashMap ){
       // A second call with the same placeholder id replaces the earlier file info.
       this.mediaMap.put(attachmntPlaceHolderId,entityModeMedialHashMap);
    }
}
