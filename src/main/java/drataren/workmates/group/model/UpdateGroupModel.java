/*
 * Serializable request carrying member ids for a group; the collection reference is stored as
 * passed.
 */
package drataren.workmates.group.model;

import java.io.Serializable;
import java.util.Collection;

public class UpdateGroupModel implements Serializable {

    public final Collection<String> members;

    public UpdateGroupModel(Collection<String> members) {
        this.members = members;
    }
}
