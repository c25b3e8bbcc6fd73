/*
 * Wraps a RewardBrand with the price range across its rewards and the current point balance, for
 * display in a change-detecting list. The constructor scans the rewards once to derive minPrice,
 * maxPrice and whether any reward takes a custom amount, and getVariableReward finds the first
 * ranged reward. Equality and hashing delegate to the wrapped brand, so two models for the same
 * brand compare equal even when their points differ.
 */
package drataren.workmates.wallet.model;

import java.io.Serializable;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.CollectionHelper;

public class RewardBrandUIModel extends DetectableChangeEntity implements Serializable {
    public RewardBrand brand;
    public int minPrice;
    public int maxPrice;
    public boolean isAllowCustomAmount;
    public int currentPoints;

    /**
     * Returns the first reward whose minPrice and maxPrice are both positive, or null when no
     * reward is ranged or the list is null or empty.
     */
    public Reward getVariableReward() {
        if (!CollectionHelper.isEmpty(brand.rewards)) {
            for (Reward reward: brand.rewards)
                if (reward.minPrice > 0 && reward.maxPrice > 0)
                    return reward;
        }

        return null;
    }

    public List<Reward> getRewards() {
        return brand.rewards;
    }

    public RewardBrandUIModel(RewardBrand brand, int currentPoints) {
        this.brand = brand;

        // These extremes act as sentinels: with no rewards, minPrice stays Integer.MAX_VALUE and
        // maxPrice stays Integer.MIN_VALUE.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        if (!CollectionHelper.isEmpty(brand.rewards)) {

            for (Reward reward : brand.rewards) {
                // This becomes true once any reward is ranged and stays true for later rewards.
                // Ranged rewards contribute minPrice..maxPrice, fixed ones their price; for
                // example, price 25 plus range 10..100 give 10..100.
                boolean isRanged = reward.minPrice > 0 && reward.maxPrice > 0;
                isAllowCustomAmount = isAllowCustomAmount || isRanged;

                if (isRanged) {
                    if (reward.maxPrice > max) max = reward.maxPrice;
                }
                else {
                    if (reward.price > max) max = reward.price;
                }

                if (isRanged) {
                    if (min > reward.minPrice) min = reward.minPrice;
                }
                else {
                    if (min > reward.price)  min = reward.price;
                }
            }
        }
        minPrice = min;
        maxPrice = max;
        this.currentPoints = currentPoints;
    }

    @Override
    public int hashCode() {
        return brand.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        RewardBrandUIModel model = obj instanceof RewardBrandUIModel ? (RewardBrandUIModel)obj : null;
        // A model whose brand is null never equals anything, not even itself.
        return model != null && brand != null && brand.equals(model.brand);
    }
}
