/*
 * Pairs a reward order id with its brand. Unlike the other entities here, setId writes through to
 * orderId.
 */
package drataren.workmates.wallet.model;

import drataren.workmates.shared.model.EntityBase;

public class WalletReward extends EntityBase<String> {
    public String orderId;
    public WalletBrand brand;

    @Override
    public String getId() {
        return orderId;
    }

    @Override
    public void setId(String id) {
        orderId = id;
    }
}
