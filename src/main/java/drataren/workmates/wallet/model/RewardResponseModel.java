/*
 * Carries the result of a reward redemption: order and reward ids, points, creation time and an
 * error message. Its entity id is orderId, and setId leaves it unchanged.
 */
package drataren.workmates.wallet.model;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;

public class RewardResponseModel extends EntityBase<String> {
    public String orderId;
    public String rewardId;
    public int points;
    public Date createdOn;
    public String errorMessage;

    @Override
    public String getId() {
        return orderId;
    }

    @Override
    public void setId(String id) {

    }
}
