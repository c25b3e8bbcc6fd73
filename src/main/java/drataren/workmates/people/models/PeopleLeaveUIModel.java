/*
 * Wraps a leave entry with its person and online state for a list that detects changes through
 * DetectableChangeEntity. Equality and hashing depend only on the leave entry.
 */
package drataren.workmates.people.models;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;

public class PeopleLeaveUIModel extends DetectableChangeEntity {
    public final People people;
    public final PeopleLeave peopleLeave;
    public final boolean isOnline;

    public PeopleLeaveUIModel(PeopleLeave peopleLeave, People people, boolean isOnline, Date date) {
        this.people = people;
        this.peopleLeave = peopleLeave;
        this.isOnline = isOnline;
        // lastChanged becomes the latest of three dates: the leave's, the given date and the
        // person's. Neither peopleLeave nor people may be null, or the field reads throw.
        this.lastChanged = DateHelper.max(peopleLeave.lastChanged, date);
        this.lastChanged = DateHelper.max(lastChanged, people.lastChanged);
    }

    /**
     * Agrees with equals, which also looks only at peopleLeave, so equal models share a hash.
     */
    @Override
    public int hashCode() {
        return peopleLeave.hashCode();
    }

    /**
     * Two models for the same leave are equal even when their people or isOnline differ.
     */
    @Override
    public boolean equals(Object o) {
        PeopleLeaveUIModel other = o instanceof PeopleLeaveUIModel ? (PeopleLeaveUIModel)o : null;
        return other != null && peopleLeave.equals(other.peopleLeave);
    }
}
