/*
 * Joins the wallet point balance with the reward brand set and produces one RewardBrandUIModel per
 * brand whenever either store emits.
 */
package drataren.workmates.wallet.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardBrandUIModel;

import rx.Observable;
import rx.functions.Func2;

public class RewardBrandSource {
    private WalletStore _walletStore = StoreFactory.get(WalletStore.class);
    private RewardBrandsStore _rewardBrandsStore = StoreFactory.get(RewardBrandsStore.class);

    public RewardBrandSource() {

    }

    public Observable<Collection<RewardBrandUIModel>> rewardBrands() {
        // combineLatest emits only after both streams have produced a value, then rebuilds the
        // whole list on every later emission. Every model gets the same latest balance; for
        // example, 120 points and three brands give three models, each with currentPoints 120.
        return Observable.combineLatest(_walletStore.walletPointSource, _rewardBrandsStore.obsRewardBrands, new Func2<Integer, ImmutableSet<RewardBrand>, Collection<RewardBrandUIModel>>() {
            @Override
            public Collection<RewardBrandUIModel> call(Integer balance, ImmutableSet<RewardBrand> brands) {
                List<RewardBrandUIModel> uiModels = new ArrayList<>();
                for (RewardBrand brand : brands)
                    uiModels.add(new RewardBrandUIModel(brand, balance));
                return uiModels;
            }
        });
    }
}
