/*
 * Builds feelings from delimited strings and replaces the feeling store's set with them, getting
 * the store from StoreFactory.
 */
package drataren.workmates.social.felling.store;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.Feeling;

public class GetFeelingAction extends ActionBase<FeelingStore.State> {

    private final String[] _arrays;
    public GetFeelingAction(String[] arrays) {
        _arrays = arrays;
    }

    @Override
    protected StoreBase<FeelingStore.State> getStore() {
        return StoreFactory.get(FeelingStore.class);
    }

    @Override
    protected void applyChange(FeelingStore.State state) {

        Collection<Feeling> keySet = new ArrayList<Feeling>();

        for (String key : _arrays) {

            // Splits on a literal pipe, so "a|b" gives new Feeling("a", "b"); parts after the
            // second are ignored, and a string with no pipe throws ArrayIndexOutOfBoundsException.
            final String[] feeling = key.split("\\|");
            keySet.add(new Feeling(feeling[0], feeling[1]));
        }
        state.addFeelings(keySet);
    }
}
