package drataren.workmates.wallet.model;

/**
 * A wallet transaction with what it was for: the kudos or the gift card order, and its message.
 */
public class WalletTransactionDetail extends WalletTransaction {
    public WalletKudos kudos;
    public WalletReward reward;
    public String message;
}
