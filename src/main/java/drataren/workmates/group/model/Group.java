/*
 * Models a group with its string id, privacy type, membership flags, header, dates, settings and
 * member list. The id goes through the EntityBase accessors. The header and member list start out
 * non-null, and setDefault puts empty values back if either has been set to null.
 */
package drataren.workmates.group.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.shared.model.EntityBase;

public class Group extends EntityBase<String> {

    public String id;
    public String name;
    public String description;
    public String colorId;
    public GroupType privacyType;
    public boolean isFavorite;
    public boolean isDeleted;
    public boolean isFollowing;
    public boolean isMember;
    public boolean isOwner;
    public GroupHeader header = new GroupHeader();
    public int numberOfMembers;
    public boolean hasPendingRequestToJoin;
    public Date lastVisitedOn;
    public Date lastPostedOn;
    public Date updatedOn;
    public MemberType localMemberType;
    public GroupPostRestriction localPostRestriction;
    public GroupSetting settings;
    public List<GroupMember> memberList = new ArrayList<>();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String ID) {
        this.id = ID;
    }

    /**
     * Replaces a null header or member list with an empty one so callers can read them without
     * null checks; values that are already set are left alone.
     */
    public void setDefault() {
        if (header == null) {
            header = new GroupHeader();
        }

        if (memberList == null) {
            memberList = new ArrayList<>();
        }
    }
}
