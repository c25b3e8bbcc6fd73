/*
 * Pairs a wallet transaction with its related person for a change-detecting list; identity comes
 * from the transaction alone.
 */
package drataren.workmates.wallet.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

public class WalletTransactionUIModel extends DetectableChangeEntity{
    public final People people;
    public final WalletTransaction transaction;
    public WalletTransactionUIModel(People employee, WalletTransaction value) {
        people = employee;
        transaction = value;
    }

    @Override
    public int hashCode() {
        return transaction.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        WalletTransactionUIModel transactionUIModel = obj instanceof WalletTransactionUIModel ? (WalletTransactionUIModel)obj : null;
        // A null transaction makes equals false, even against itself. The person is never
        // compared, so a changed person alone is not a difference.
        return transactionUIModel != null && transaction != null && transaction.equals(transactionUIModel.transaction);
    }
}
