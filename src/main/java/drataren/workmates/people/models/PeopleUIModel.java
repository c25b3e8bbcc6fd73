/*
 * Wraps a People object as a list or screen view model. It carries display extras for leave,
 * groups, channels, events, time off, skills and social links. Its id, equality and hash all come
 * from the wrapped person. lastChanged is the later of the person's own lastChanged and the given
 * date. isCurrentUser compares the person's id with the signed-in user id from
 * AuthenticationStore.
 */
package drataren.workmates.people.models;

import java.util.Date;
import java.util.List;

import drataren.android.utils.helper.DateHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.model.HomeEventType;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class PeopleUIModel extends EntityBase<String> {
    public final People people;
    public final boolean isOnline;
    public boolean hasTimeOff;
    public Boolean isPendingPhoneVerification;
    public Boolean isPendingEmailVerification;
    public Boolean hasPhoneLoginOnly;
    public String accountPhone;

    public LeaveStatusType leaveStatus;
    public String securityRoleName;
    public boolean isMember;
    public boolean isOwner;
    public boolean isModerator;
    public String groupName;
    public String groupId;
    public boolean showChannel;
    public boolean isEmpty;
    public HomeEventType eventType;
    public Date eventDate;
    public Date timeOffDate;
    public String timeOffType;
    public String postId;
    public int numberEvent;
    public int numberTimeOff;
    public List<SkillItem> skills;
    public boolean isChannelAdmin;
    public String facebookUrl;
    public String instagramUrl;

    /**
     * Same as the four-argument constructor with hasTimeOff false.
     */
    public PeopleUIModel(People people, boolean isOnline, Date date) {
        this(people, isOnline, date, false);
    }

    public PeopleUIModel(People people, boolean isOnline, Date date, boolean hasTimeOff) {
        this.people = people;
        this.isOnline = isOnline;
        this.hasTimeOff = hasTimeOff;
        // people must be non-null here, because its lastChanged is read. DateHelper.max picks
        // between that value and the given date.
        this.lastChanged = DateHelper.max(people.lastChanged, date);
    }

    @Override
    public String getId() {
        return people.getId();
    }

    /**
     * Writes through to the wrapped People, so it changes that person's employeeId.
     */
    @Override
    public void setId(String s) {
        people.setId(s);
    }

    /**
     * Two models wrapping equal People objects are equal whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        PeopleUIModel other = o instanceof PeopleUIModel ? (PeopleUIModel)o : null;
        return other != null && people.equals(other.people);
    }

    @Override
    public int hashCode() {
        return people.hashCode();
    }

    /**
     * Throws NullPointerException if the person's id is null, because equals is called on it.
     */
    public boolean isCurrentUser() {
        return people.getId().equals(AuthenticationStore.getUserId());
    }
}
