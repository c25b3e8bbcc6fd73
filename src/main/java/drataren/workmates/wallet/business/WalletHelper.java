/*
 * Maps wallet transaction types to display resources, either an icon, background shape and label,
 * or a localized title.
 */
package drataren.workmates.wallet.business;

import android.content.Context;

import drataren.workmates.R;
import drataren.workmates.wallet.model.WalletRewardUIModel;
import drataren.workmates.wallet.model.constant.TransactionType;

public class WalletHelper {

    public static WalletRewardUIModel getWalletRewardUIModel(TransactionType type) {
        // A null or unlisted type falls through to the placeholder model with zero resource ids
        // and the label "Empty".
        if (type != null)
            switch (type) {
                case Kudos:
                    return new WalletRewardUIModel(R.drawable.ic_green_kudos, R.drawable.wallet_transaction_round_shape, "Kudos");
                // Gift card, transfer and receive share the blue round shape, and transfer and
                // receive also share the gift icon.
                case GiftCard:
                    return new WalletRewardUIModel(R.drawable.ic_card, R.drawable.wallet_transaction_blue_round_shape, "Gift Card");
                case TransferPoints:
                    return new WalletRewardUIModel(R.drawable.ic_gift, R.drawable.wallet_transaction_blue_round_shape, "Transfer Points");
                case ReceivePoints:
                    return new WalletRewardUIModel(R.drawable.ic_gift, R.drawable.wallet_transaction_blue_round_shape, "Receive Points");
            }
        return new WalletRewardUIModel(0, 0, "Empty");
    }

    public static String getWalletTitle(Context context, TransactionType type) {
        // type must not be null, since switching on a null enum throws NullPointerException;
        // unlisted types give an empty string.
        switch (type) {
            case Kudos:
                return context.getString(R.string.Kudos);
            case GiftCard:
                return context.getString(R.string.gift_cards);
            case TransferPoints:
                return context.getString(R.string.transfer_points);
            case ReceivePoints:
                return context.getString(R.string.Receive_Points);
            default:
                return "";
        }
    }
}
