/*
 * Pairs a reaction with its person for a list that detects item changes; both are fixed at
 * construction.
 */
package drataren.workmates.social.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

public class ReactionUIModel extends DetectableChangeEntity {
    public final Reaction reaction;
    public final People people;

    public ReactionUIModel(Reaction reaction, People people) {
        this.reaction = reaction;
        this.people = people;
    }
}
