/*
 * Pairs a given kudos with the people it went to, for a change-detecting list.
 */
package drataren.workmates.kudos.models;

import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

public class GivenKudosUIModel extends DetectableChangeEntity {
    final public GivenKudos kudos;
    final public List<People> list;

    public GivenKudosUIModel(GivenKudos kudo, List<People> peopleList) {
        this.list = peopleList;
        this.kudos = kudo;
        // The change time comes only from the kudos, so edits to the people list do not mark this
        // entry as changed.
        this.lastChanged = kudo.lastChanged;
    }

    @Override
    public int hashCode() {
        return this.kudos.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        GivenKudosUIModel object = obj instanceof GivenKudosUIModel ? (GivenKudosUIModel) obj : null;
        // Both equality and the hash depend only on the wrapped kudos, so two entries with
        // different people lists still count as equal.
        return object != null && this.kudos.equals(object.kudos);
    }

}
