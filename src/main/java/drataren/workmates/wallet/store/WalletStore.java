/*
 * Keeps the wallet point balance, transactions and transaction details in file-persisted state and
 * publishes each through its own observable. onInitState restores them from the positional Object
 * array written by onSave (points, transactions, details), signals ready, then emits the restored
 * values. State methods change a field and emit it immediately. Paging relies on a separate
 * hasMoreTransactions flag: hasMoreItemChanged waits for readiness, sends the current count and
 * flag, then forwards later changes. Previous, next and full transaction sync actions each have a
 * cancel dispatching rule.
 */
package drataren.workmates.wallet.store;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.model.MoreItem;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.model.WalletTransactionDetail;
import drataren.workmates.wallet.store.action.SyncNextWalletTransactionAction;
import drataren.workmates.wallet.store.action.SyncPreviousWalletTransactionAction;
import drataren.workmates.wallet.store.action.SyncWalletTransactionAction;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class WalletStore extends FileStoreBase<WalletStore.State> {
    /**
     * The point, transaction and detail streams are BehaviorSubjects, so a subscriber immediately
     * receives the last emitted value.
     */
    private BehaviorSubject<Integer> _walletPointSource = BehaviorSubject.create();
    public final Observable<Integer> walletPointSource = _walletPointSource.asObservable();

    private BehaviorSubject<ImmutableSet<WalletTransaction>> _transactionSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<WalletTransaction>> transactionSource = _transactionSource.asObservable();

    private BehaviorSubject<ImmutableSet<WalletTransactionDetail>> _transactionDetailSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<WalletTransactionDetail>> transactionDetailSource = _transactionDetailSource.asObservable();

    /**
     * Transfer responses also replay the latest value, so a subscriber arriving after a transfer
     * still receives its response.
     */
    private BehaviorSubject<Integer> _transferResponse = BehaviorSubject.create();
    public final Observable<Integer> transferResponse = _transferResponse.asObservable();

    /**
     * This subject keeps no value; hasMoreItemChanged sends the current value itself before
     * subscribing here.
     */
    private PublishSubject<MoreItem> _hasMoreTransactionsSource = PublishSubject.create();

    @Override
    protected void onInitState(Object restoredState, Action0 onReady) {
        state = new State();
        // The saved array is positional: index 0 holds points, 1 transactions and 2 details,
        // matching onSave. A restore that is not an array becomes an empty array, so every field
        // keeps its default.
        Object[] defaultArray  = restoredState instanceof Object[] ? (Object[])restoredState : new Object[0];
        // Points pass through toString and parseInt, so the restored value is read from its string
        // form, for example 150 becomes "150" and back to 150; a missing entry gives 0.
        state.currentPoints = defaultArray.length > 0 ? Integer.parseInt(defaultArray[0].toString()): Integer.valueOf(0);
        // Each set is used only when its entry is present and has the expected type; otherwise the
        // State default empty set remains.
        state.transactions = defaultArray.length > 1 && defaultArray[1] instanceof ImmutableSet ? (ImmutableSet<WalletTransaction>)defaultArray[1] : state.transactions;
        state.transactionDetails = defaultArray.length > 2 && defaultArray[2] instanceof ImmutableSet ? (ImmutableSet<WalletTransactionDetail>)defaultArray[2] : state.transactionDetails;
        // Emission follows onReady. hasMoreTransactions is not saved, so it starts as true after
        // every load.
        onReady.call();
        _walletPointSource.onNext(state.currentPoints);
        _transactionSource.onNext(state.transactions);
        _transactionDetailSource.onNext(state.transactionDetails);
    }

    @Override
    protected Object onSave() {
        // The order here has to match the indices read in onInitState; currentPoints is boxed into
        // an Integer.
        return new Object[] {
                state.currentPoints,
                state.transactions,
                state.transactionDetails
        };
    }

    @Override
    protected boolean hasChanged(Date latestTimeStamp) {
        // Only the two sets are checked, so a change to currentPoints alone does not mark the
        // store as changed.
        return state.transactions.hasChanged(latestTimeStamp) || state.transactionDetails.hasChanged(latestTimeStamp);
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[] {
                new CancelDispatchingRule(SyncPreviousWalletTransactionAction.class),
                new CancelDispatchingRule(SyncNextWalletTransactionAction.class),
                new CancelDispatchingRule(SyncWalletTransactionAction.class)
        };
    }

    /**
     * For each readiness emission from obsReady, builds a stream that first sends a MoreItem with
     * the current transaction count and flag, then relays later changes from the paging subject.
     * flatMap keeps earlier inner streams alive, so each further readiness emission adds another
     * relay.
     */
    public Observable<MoreItem> hasMoreItemChanged() {
        return obsReady.flatMap(new Func1<Boolean, Observable<MoreItem>>() {
            @Override
            public Observable<MoreItem> call(Boolean isGroupReady) {
                return Observable.create(new Observable.OnSubscribe<MoreItem>() {
                    @Override
                    public void call(Subscriber<? super MoreItem> s) {
                        // The snapshot is read when the subscriber attaches; for example, 20
                        // transactions with more pending give MoreItem(20, true).
                        s.onNext(new MoreItem(state.transactions.size(), state.hasMoreTransactions));
                        _hasMoreTransactionsSource.subscribe(s);
                    }
                });
            }
        });
    }

    public class State {
        protected int currentPoints;

        protected ImmutableSet<WalletTransaction> transactions = new ImmutableSet<>();
        protected ImmutableSet<WalletTransactionDetail> transactionDetails = new ImmutableSet<>();
        protected boolean hasMoreTransactions = true;

        /**
         * Assigns and emits in one expression, so subscribers see the value only after the state
         * holds it.
         */
        public  void updateCurrentPoint(int points) {
            _walletPointSource.onNext(currentPoints = points);
        }

        public void addTransactions(Collection<WalletTransaction> items) {
            // Null or empty input is ignored without an emission; otherwise addOrUpdate merges the
            // items into a new set, which replaces the field and is emitted.
            if (CollectionHelper.isEmpty(items))
                return;

            transactions = transactions.addOrUpdate(items);
            _transactionSource.onNext(transactions);
        }

        /**
         * Replaces the whole set, but null or empty input keeps the old transactions, so this
         * cannot clear the list.
         */
        public void refreshTransactions(Collection<WalletTransaction> items) {
            if (CollectionHelper.isEmpty(items))
                return;

            transactions = new ImmutableSet<>(items);
            _transactionSource.onNext(transactions);
        }

        public void updateTransactionDetail(WalletTransactionDetail detail) {
            // A null detail is ignored; otherwise the detail is added or updated in the detail
            // set, and the full set is emitted.
            if (detail == null)
                return;

            transactionDetails = transactionDetails.addOrUpdate(detail);
            _transactionDetailSource.onNext(transactionDetails);
        }

        public void setHasMoreTransactions(boolean hasMoreTransactions) {
            // Stores the flag and emits it with the current transaction count, so it has to be
            // called after a page is added for the count to include that page.
            _hasMoreTransactionsSource.onNext(new MoreItem(transactions.size(), this.hasMoreTransactions = hasMoreTransactions));
        }

        /**
         * Only emits the value; nothing is kept in State or saved.
         */
        public void updateTransferResponse(int points) {
            _transferResponse.onNext(points);
        }
    }
}
