/*
 * Base action for paging wallet transactions. The date, direction flag and page size are fixed at
 * construction and passed to the transaction URL builder. The returned PagingResult's items are
 * added to the wallet store's transactions, and its itemsLeft value sets the has-more flag.
 * Subclasses choose the arguments and may override the apply step, as
 * SyncPreviousWalletTransactionAction does to replace the stored list instead of adding to it.
 */
package drataren.workmates.wallet.store.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.store.WalletStore;

import rx.Observable;

public class SyncWalletTransactionAction extends AsyncActionBase<WalletStore.State, PagingResult<WalletTransaction>> {
    /**
     * May be null, as the previous-page subclass passes it; it goes to the URL builder unchanged.
     */
    protected final Date date;
    protected final boolean isNewer;
    protected final int pageSize;

    public SyncWalletTransactionAction(Date date, boolean isNewer, int pageSize) {
        this.date = date;
        this.isNewer = isNewer;
        this.pageSize = pageSize;
    }

    @Override
    protected StoreBase<WalletStore.State> getStore() {
        return StoreFactory.get(WalletStore.class);
    }

    @Override
    protected Observable<PagingResult<WalletTransaction>> backgroundExecutor() {
        // The TypeToken carries the generic PagingResult<WalletTransaction> type so the response
        // deserializes into typed items.
        Type type = new TypeToken<PagingResult<WalletTransaction>>() {
        }.getType();
        return NetworkHelper.rx_2.get(type, WebApiUrl.getEmployeeWalletTransactionUrl(date, isNewer, pageSize), new PagingResult<WalletTransaction>());
    }

    @Override
    protected void applyChangeOnBackground(WalletStore.State state, PagingResult<WalletTransaction> result) {
        state.addTransactions(result.items);
        state.setHasMoreTransactions(result.itemsLeft);
    }
}
