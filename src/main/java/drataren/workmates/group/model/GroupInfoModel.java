/*
 * Holds one group's pending request counts and its pending member requests as plain public fields.
 * Equality and hash go by groupId alone, so two models for the same group count as equal whatever
 * their counts or lastChanged.
 */
package drataren.workmates.group.model;

import java.io.Serializable;
import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * Pending request counts of one group (GET group/{id}/pending-request-count) and its pending
 * members. Keyed by groupId in GroupStore's set.
 */
public class GroupInfoModel implements Serializable {
    public String groupId;
    public int postRequestCount;
    public int commentRequestCount;
    public int membershipRequestCount;
    public int pendingPostCount;
    public ImmutableSet<PendingMemberItem> memberRequests = new ImmutableSet<>();
    public Date lastChanged = new Date();

    @Override
    public int hashCode() {
        // With no groupId the hash falls back to the object's own identity hash.
        return groupId != null ? groupId.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // Anything that is not a GroupInfoModel, null included, compares unequal.
        GroupInfoModel model = object instanceof GroupInfoModel ? (GroupInfoModel) object : null;
        return model != null && StringHelper.equals(groupId, model.groupId);
    }
}
