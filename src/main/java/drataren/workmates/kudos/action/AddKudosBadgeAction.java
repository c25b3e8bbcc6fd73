/*
 * Redux-style action that converts Kotlin KudosBadgeItem models into KudosBadge objects and hands
 * them to the kudos store's state. The conversion runs once in the constructor, so applyChange
 * only passes the prepared list along.
 */
package drataren.workmates.kudos.action;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.store.KudosStore;

@SuppressWarnings("unchecked")
public class AddKudosBadgeAction extends ActionBase<KudosStore.State> {
    private List<KudosBadge> badges = new ArrayList<>();

    /**
     * A null input leaves the list empty, so applyChange then passes an empty list.
     */
    public AddKudosBadgeAction(List<KudosBadgeItem> kotlinBadges){
        if(kotlinBadges != null)
            for (KudosBadgeItem kotlinBadge : kotlinBadges) {
                KudosBadge badge = new KudosBadge();
                badge.id = kotlinBadge.getId();
                badge.name = kotlinBadge.getName();
                badge.isActive = kotlinBadge.isActive();
                badge.updatedOn = kotlinBadge.getUpdatedOn();
                badge.predefinedMessage = kotlinBadge.getPredefinedMessage();
                badges.add(badge);
            }
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected void applyChange(KudosStore.State state) {
        // Receives the badges built in the constructor, one for each input item, in input order.
        state.addKudosBadges(badges);
    }
}
