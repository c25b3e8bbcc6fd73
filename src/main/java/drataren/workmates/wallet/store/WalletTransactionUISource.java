/*
 * Joins the wallet store's transaction set with the temporary people map to build one UI model per
 * transaction. The constructor looks up both stores once through StoreFactory. dataSource then
 * combines their streams with RxJava's combineLatest, so a new list is built whenever either
 * source emits, once both have emitted at least once.
 */
package drataren.workmates.wallet.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.model.WalletTransactionUIModel;

import rx.Observable;
import rx.functions.Func2;

public class WalletTransactionUISource {
    private WalletStore _walletStore;
    private TempPeopleStore _peopleStore;

    public WalletTransactionUISource() {
        _walletStore = StoreFactory.get(WalletStore.class);
        _peopleStore = StoreFactory.get(TempPeopleStore.class);
    }

    public Observable<Collection<WalletTransactionUIModel>> dataSource() {
        return Observable.combineLatest(_walletStore.transactionSource,
                _peopleStore.obsTempPeople,
                new Func2<ImmutableSet<WalletTransaction>, Map<String, People>, Collection<WalletTransactionUIModel>>() {

                    @Override
                    public Collection<WalletTransactionUIModel> call(ImmutableSet<WalletTransaction> walletTransactions, Map<String, People> tempPeoples) {

                        // A fresh list is built on every emission, so a list handed to an earlier
                        // subscriber is never changed by a later emission.
                        Collection<WalletTransactionUIModel> items = new ArrayList<>();

                        for (WalletTransaction transaction : walletTransactions) {
                            // A transaction with no associated employee gets a null person and
                            // skips the lookup. Otherwise the person is looked up by the
                            // employee's id in the most recent people map.
                            People people = transaction.associatedEmployee == null ? null :
                                    PeopleHelper.getPeople(tempPeoples, transaction.associatedEmployee.getId());

                            items.add(new WalletTransactionUIModel(people, transaction));
                        }

                        return items;
                    }
                });
    }
}
