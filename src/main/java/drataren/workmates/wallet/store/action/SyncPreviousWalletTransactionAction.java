/*
 * Requests a page with no date and isNewer true. It overrides the base apply step to replace the
 * stored transactions through refreshTransactions instead of adding to them, then updates the
 * has-more flag.
 */
package drataren.workmates.wallet.store.action;

import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.store.WalletStore;

public class SyncPreviousWalletTransactionAction extends SyncWalletTransactionAction {
    public SyncPreviousWalletTransactionAction(int pageSize) {
        super(null, true, pageSize);
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, PagingResult<WalletTransaction> result) {
        state.refreshTransactions(result.items);
        state.setHasMoreTransactions(result.itemsLeft);
    }
}
