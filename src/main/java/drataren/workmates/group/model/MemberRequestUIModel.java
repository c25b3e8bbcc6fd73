/*
 * Pairs a person with their pending join request for list display, and takes its identity from the
 * request alone.
 */
package drataren.workmates.group.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;

public class MemberRequestUIModel extends DetectableChangeEntity {

    public People people;
    public PendingMemberItem item;

    public MemberRequestUIModel(People people, PendingMemberItem item) {
        this.people = people;
        this.item = item;
    }

    /**
     * Hashes the request, which uses its member id when present, so the hash agrees with equals
     * for non-null ids.
     */
    @Override
    public int hashCode() {
        return item.hashCode();
    }

    /**
     * Two models are equal when their requests share a member id; the person is not compared.
     */
    @Override
    public boolean equals(Object object) {
        MemberRequestUIModel model = object instanceof MemberRequestUIModel ? (MemberRequestUIModel) object : null;
        return model != null && StringHelper.equals(this.item.memberId, model.item.memberId);
    }
}
