/*
 * Fetches one wallet transaction's detail by id and stores it in the wallet store state through
 * updateTransactionDetail.
 */
package drataren.workmates.wallet.store.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.model.WalletTransactionDetail;
import drataren.workmates.wallet.store.WalletStore;

import rx.Observable;

public class SyncWalletTransactionDetailAction extends AsyncActionBase<WalletStore.State, WalletTransactionDetail> {
    /**
     * Used only to build the detail URL; being protected, subclasses can read it too.
     */
    protected final String transactionId;

    public SyncWalletTransactionDetailAction(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    protected StoreBase<WalletStore.State> getStore() {
        return StoreFactory.get(WalletStore.class);
    }

    @Override
    protected Observable<WalletTransactionDetail> backgroundExecutor() {
        // The result type is not generic, so the plain class is passed instead of a TypeToken
        // type, with null as the third argument.
        return NetworkHelper.rx_2.get(WalletTransactionDetail.class, WebApiUrl.getWalletTransactionDetailUrl(transactionId), null);
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, WalletTransactionDetail detail) {
        state.updateTransactionDetail(detail);
    }
}
