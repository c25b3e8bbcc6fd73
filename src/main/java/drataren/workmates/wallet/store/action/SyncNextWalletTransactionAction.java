/*
 * Requests the transaction page relative to a date with isNewer false, which the base action then
 * appends.
 */
package drataren.workmates.wallet.store.action;

import java.util.Date;

public class SyncNextWalletTransactionAction extends SyncWalletTransactionAction {
    public SyncNextWalletTransactionAction(Date date, int pageSize){
        super(date, false, pageSize);
    }
}
