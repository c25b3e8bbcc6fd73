/*
 * Pairs a transaction detail with the person linked to it, for a change-detecting list.
 */
package drataren.workmates.wallet.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

public class WalletTransactionDetailUIModel extends DetectableChangeEntity {
    public final People people;
    public final WalletTransactionDetail transactionDetail;
    public WalletTransactionDetailUIModel(People employee, WalletTransactionDetail detail) {
        people = employee;
        transactionDetail = detail;
    }

    /**
     * Hashing and equality use only the detail, so a change to the person alone does not make two
     * models differ.
     */
    @Override
    public int hashCode() {
        return transactionDetail.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        WalletTransactionDetailUIModel transactionDetailUIModel = obj instanceof WalletTransactionDetailUIModel ? (WalletTransactionDetailUIModel)obj : null;
        return transactionDetailUIModel != null && transactionDetail.equals(transactionDetailUIModel.transactionDetail);
    }
}
