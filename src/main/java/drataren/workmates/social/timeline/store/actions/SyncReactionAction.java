/*
 * Loads the reactions on one social item and adds them to ReactionStore. backgroundExecutor
 * fetches the list from the reactors URL for socialId, and applyChangeOnBackground passes the
 * whole collection to addReactions in one call.
 */
package drataren.workmates.social.timeline.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.Reaction;
import drataren.workmates.social.timeline.store.ReactionStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncReactionAction extends AsyncActionBase<ReactionStore.State, Collection<Reaction>> {
    protected final String socialId;

    public SyncReactionAction(String socialId) {
        this.socialId = socialId;
    }

    @Override
    protected Observable<Collection<Reaction>> backgroundExecutor() {
        // The TypeToken keeps the element type List<Reaction> for Gson deserialization.
        Type tmpType = new TypeToken<List<Reaction>>() {
        }.getType();
        String url = WebApiUrl.getReactorsUrl(socialId);
        // The mapping only widens the ArrayList to the Collection type the base class expects; the
        // same list is passed through.
        return NetworkHelper.rx_2.get(tmpType, url, new ArrayList<Reaction>()).map(new Func1<ArrayList<Reaction>, Collection<Reaction>>() {
            @Override
            public Collection<Reaction> call(ArrayList<Reaction> reactions) {
                return reactions;
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ReactionStore.State state, Collection<Reaction> reactions) {
        state.addReactions(reactions);

    }

    @Override
    protected StoreBase<ReactionStore.State> getStore() {
        return StoreFactory.get(ReactionStore.class);
    }

}
