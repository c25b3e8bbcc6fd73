/*
 * Flat timeline event payload: eventType names the change and the public fields carry the related
 * ids, status text and reaction data.
 */
package drataren.workmates.notification.models;

import java.util.List;

import drataren.workmates.social.models.api.ApiReaction;

public class TimelineEvent {
    public EventType eventType;
    public String version;
    public String groupId;
    public String postId;
    public String employeeId;
    public String commentId;
    public String status;
    public List<ApiReaction> assignedReactions;
    public String reactionType;
}
