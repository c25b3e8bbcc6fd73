/*
 * Holds the amount chosen to redeem against one reward brand, and exposes it to a point selector
 * through KudosPointHolder's getPoint and setPoint.
 */
package drataren.workmates.wallet.model;

import drataren.workmates.shared.ui.seekbar.KudosPointHolder;

public class RedeemPointsUIModel implements KudosPointHolder {
    public RewardBrandUIModel brandUIModel;
    public int redeemValue;
    public String selectedRewardId;

    public RedeemPointsUIModel(RewardBrandUIModel brandUIModel) {
        this.brandUIModel = brandUIModel;
    }

    /**
     * Allows redeeming when the value lies in minPrice..min(maxPrice, currentPoints); for example,
     * range 10..100 with 60 points permits 10 through 60.
     */
    public boolean isAllowRedeem() {
        return redeemValue >= brandUIModel.minPrice &&
            redeemValue <= (brandUIModel.currentPoints > brandUIModel.maxPrice ? brandUIModel.maxPrice : brandUIModel.currentPoints);
    }

    @Override
    public int getPoint() {
        return redeemValue;
    }

    @Override
    public void setPoint(int points) {
        redeemValue = points;
    }
}
