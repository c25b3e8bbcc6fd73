/*
 * Serializable pending join request: the member id and when the request was created.
 */
package drataren.workmates.group.model;

import java.io.Serializable;
import java.util.Date;

public class PendingMemberItem implements Serializable {

    public String memberId;
    public Date createdOn;

    /**
     * Uses the member id's hash, or the identity hash when the id is null.
     */
    @Override
    public int hashCode() {
        if (memberId != null) {
            return memberId.hashCode();
        }

        return super.hashCode();
    }
}
