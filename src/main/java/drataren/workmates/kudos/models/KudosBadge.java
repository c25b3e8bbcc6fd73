/*
 * A serializable kudos badge whose identity rests on its id alone.
 */
package drataren.workmates.kudos.models;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.shared.utilities.StringHelper;

public class KudosBadge implements Serializable {
    public String id;
    public String name;
    public boolean isActive;
    public String predefinedMessage;
    public Date updatedOn;

    @Override
    public boolean equals(Object other) {
        KudosBadge obj = other instanceof KudosBadge ? (KudosBadge) other : null;
        return obj != null && StringHelper.equals(this.id, obj.id);
    }

    @Override
    public int hashCode() {
        // The hash uses only the id, matching equals, so the id must be non-null when this is
        // called.
        return this.id.hashCode();
    }
}
