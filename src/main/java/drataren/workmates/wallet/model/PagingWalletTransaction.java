/*
 * Carries one page of wallet transactions and whether more pages remain after it.
 */
package drataren.workmates.wallet.model;

import java.io.Serializable;
import java.util.List;

public class PagingWalletTransaction implements Serializable {
    public boolean hasRemainingTransactions;
    public List<WalletTransaction> transactions;
}
