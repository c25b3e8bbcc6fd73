/*
 * Fetches the full list of reward brands and replaces the reward brands store's brand list with
 * it, recording whether that list was empty.
 */
package drataren.workmates.wallet.store.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.store.RewardBrandsStore;

import rx.Observable;

public class SyncRewardBrandsAction extends AsyncActionBase<RewardBrandsStore.State, List<RewardBrand>> {
    /**
     * Set only in applyChangeOnBackground, so it reads false until a result has been applied.
     * isEmptyResult exposes it after the action has run.
     */
    private boolean isEmptyResult;

    @Override
    protected StoreBase<RewardBrandsStore.State> getStore() {
        return StoreFactory.get(RewardBrandsStore.class);
    }

    @Override
    protected Observable<List<RewardBrand>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the generic List<RewardBrand> type at runtime, so
        // the response can be deserialized as a typed list.
        Type type = new TypeToken<List<RewardBrand>>() {
        }.getType();
        return NetworkHelper.rx_2.get(type, WebApiUrl.getAllRedeemBrandsUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(RewardBrandsStore.State state, List<RewardBrand> brands) {
        state.refreshBrands(brands);
        isEmptyResult = CollectionHelper.isEmpty(brands);
    }

    public boolean isEmptyResult() {
        return isEmptyResult;
    }
}
