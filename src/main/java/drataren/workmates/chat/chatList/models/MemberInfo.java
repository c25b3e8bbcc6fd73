/*
 * Identifies a chat member by email, along with a sync flag and a last-read timestamp. Only those
 * three fields are serialized; the linked People and the online flag are transient, so after
 * deserialization they are null and false.
 */
package drataren.workmates.chat.chatList.models;

import java.io.Serializable;

import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;

public class MemberInfo implements Serializable{
    public transient People people;

    public final String email;
    public final boolean isSynced;
    public final long lastReadTimestamp;

    public transient boolean isOnline;

    public MemberInfo(String email, long lastReadTimestamp) {
        // Members built without the flag count as synced.
        this(email, true, lastReadTimestamp);
    }

    public MemberInfo(String email, boolean isSynced, long lastReadTimestamp) {
        this.email = email;
        this.isSynced = isSynced;
        this.lastReadTimestamp = lastReadTimestamp;
    }

    public boolean isActiveUser(){
        // With no People attached, as after deserialization, the member counts as active.
        return people == null || people.isActiveUser();
    }

    @Override
    @SuppressWarnings("unsafe")
    public boolean equals(Object obj) {
        MemberInfo memberInfo = obj instanceof MemberInfo ? (MemberInfo) obj : null;

        return memberInfo != null && StringHelper.equals(email, memberInfo.email);
    }

    @Override
    public int hashCode() {
        // Equal emails give equal hashes, which keeps hashing consistent with equals; email must
        // be non-null here.
        return email.hashCode();
    }
}
