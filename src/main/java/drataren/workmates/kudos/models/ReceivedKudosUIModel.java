/*
 * Pairs a received kudos with its giver's person record, for a change-detecting list.
 */
package drataren.workmates.kudos.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.people.models.People;

public class ReceivedKudosUIModel extends DetectableChangeEntity {
    final public ReceivedKudos kudos;
    final public People people;

    public ReceivedKudosUIModel(ReceivedKudos kudos, People people) {
        this.kudos = kudos;
        this.people = people;
        // The later of the two timestamps is used, so a change to either the kudos or the person
        // marks the entry as changed. The person must be non-null.
        this.lastChanged = DateHelper.max(kudos.lastChanged, people.lastChanged);
    }

    @Override
    public int hashCode() {
        return this.kudos.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        ReceivedKudosUIModel object = obj instanceof ReceivedKudosUIModel ? (ReceivedKudosUIModel) obj : null;
        // Identity ignores the person, so only the kudos decides equality.
        return object != null && this.kudos.equals(object.kudos);
    }

}
