/*
 * Builds the UI model for one transaction detail by combining the wallet store's detail set with
 * the temporary people map. Whenever either source emits, it scans the details for the requested
 * id and resolves the associated employee through PeopleHelper; when no detail matches, it yields
 * null.
 */
package drataren.workmates.wallet.store;

import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.wallet.model.WalletTransactionDetail;
import drataren.workmates.wallet.model.WalletTransactionDetailUIModel;

import rx.Observable;
import rx.functions.Func2;

public class WalletTransactionDetailUISource {
    private WalletStore _walletStore = StoreFactory.get(WalletStore.class);
    private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);

    public WalletTransactionDetailUISource() {

    }

    /**
     * The transactionId is captured by the closure and compared through StringHelper.equals with
     * each detail id; the first match wins.
     */
    public Observable<WalletTransactionDetailUIModel> dataSource(final String transactionId) {
        return Observable.combineLatest(_walletStore.transactionDetailSource, _peopleStore.obsTempPeople, new Func2<ImmutableSet<WalletTransactionDetail>, Map<String, People>, WalletTransactionDetailUIModel>() {
            @Override
            public WalletTransactionDetailUIModel call(ImmutableSet<WalletTransactionDetail> walletTransactionDetails, Map<String, People> stringPeopleMap) {

                for(WalletTransactionDetail detail : walletTransactionDetails) {
                    if (StringHelper.equals(transactionId, detail.getId())) {
                        // Details without an associated employee get a null person instead of a
                        // lookup.
                        People selectedEmployee = detail.associatedEmployee != null ? PeopleHelper.getPeople(stringPeopleMap, detail.associatedEmployee.getId()) : null;
                        return new WalletTransactionDetailUIModel(selectedEmployee, detail);
                    }
                }

                // Null is emitted rather than skipped, so subscribers receive null whenever the id
                // is absent from the current set.
                return null;
            }
        });
    }
}
