/*
 * Extends the post editing model for an availability status post. It tracks the original and
 * edited text, the create-post flag and the leave event so that isDirty can report whether
 * anything changed.
 */
package drataren.workmates.social.models;

import android.content.Context;

import java.util.Map;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;

public class StatusUIModel extends PostUIModel {
    public String originalContent;
    public boolean isContentSafe = true;

    public Map<String, People> peopleMap;
    public boolean isCreatePost = true;
    public boolean originalCreatePost = true;
    public boolean isOnline = true;
    public boolean isCoverExpanded = true;

    public StatusUIModel(ApiSocialItem apiSocialItem, Context context, int maxSelectedImages) {
        super(apiSocialItem, context, maxSelectedImages);
        // Runs after the parent constructor, so a new entity starts as an availability status
        // post.
        entity.contentType = ContentType.AvailabilityStatusPost;
    }

    public boolean hasChanged;


    @Override
    public Boolean isAllowPost() {
        // Posting is allowed whenever no post is being created; otherwise the parent's checks
        // decide.
        return !isCreatePost || super.isAllowPost();
    }

    @Override
    public boolean isDirty() {
        // Dirty when the text, create flag, event status or date range differs from the originals,
        // when an image, tag, feeling, GIF or check-in is present, or when hasChanged is set. Both
        // events must be non-null.
        return !StringHelper.equals(originalContent, entity.content)
                || originalCreatePost != isCreatePost
                || originalEvent.status != editingEvent.status
                || !editingEvent.rangeEqual(originalEvent)
                || !CollectionHelper.isEmpty(_attachImages) || hasTaggedPeople() || hasFeeling() || isGifAttached() || hasCheckIn()
                || hasChanged;
    }

    //region Calendar model

    public CalendarLeaveEvent originalEvent;
    public CalendarLeaveEvent editingEvent;

    //endregion
}
