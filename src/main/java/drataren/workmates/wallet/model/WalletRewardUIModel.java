/*
 * Holds fixed display data for a wallet reward row: an icon resource id, a container resource id
 * and a name.
 */
package drataren.workmates.wallet.model;

public class WalletRewardUIModel {
    public final int resourceIcon;
    public final int resourceContainer;
    public final String transactionName;
    public WalletRewardUIModel(int resId, int resContainerId, String name) {
        resourceIcon = resId;
        resourceContainer = resContainerId;
        transactionName = name;
    }
}
