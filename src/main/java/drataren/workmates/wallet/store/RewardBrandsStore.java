/*
 * Keeps the reward brand set persisted to file and publishes it as an observable, along with
 * redemption results. On init it restores a saved set when the restored object is an ImmutableSet,
 * signals ready, then emits the set. State.refreshBrands replaces the set and re-emits it, and
 * setRedeemResult forwards a result to subscribers. SyncRewardBrandsAction is under a cancel
 * dispatching rule, and the dispatcher resumes when the network turns back on.
 */
package drataren.workmates.wallet.store;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardResponseModel;
import drataren.workmates.wallet.store.action.SyncRewardBrandsAction;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class RewardBrandsStore extends FileStoreBase<RewardBrandsStore.State> implements NetworkStore {
    /**
     * A BehaviorSubject replays the latest set to new subscribers, so late subscribers still get
     * the current brands.
     */
    private BehaviorSubject<ImmutableSet<RewardBrand>> _redeemBrandsSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<RewardBrand>> obsRewardBrands = _redeemBrandsSource.asObservable();

    /**
     * A PublishSubject delivers each redeem result only to the subscribers present at that moment;
     * results emitted before someone subscribes are lost.
     */
    private PublishSubject<RewardResponseModel> _redeemResult = PublishSubject.create();
    public final Observable<RewardResponseModel> obsRedeemResult = _redeemResult.asObservable();

    @Override
    protected boolean hasChanged(Date lastTimeSaved) {
        return state.rewardBrands.hasChanged(lastTimeSaved);
    }

    @Override
    protected void onInitState(Object restoredState, Action0 onReady) {
        state = new State();
        // Any other restored object, including null, leaves the empty default set.
        state.rewardBrands = restoredState instanceof ImmutableSet ? (ImmutableSet<RewardBrand>) restoredState : state.rewardBrands;
        onReady.call();
        // The first emission comes after onReady is called, so the set is published only once
        // readiness has been signalled.
        _redeemBrandsSource.onNext(state.rewardBrands);
    }

    @Override
    protected Object onSave() {
        return state.rewardBrands;
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[] {
                new CancelDispatchingRule(SyncRewardBrandsAction.class)
        };
    }

    @Override
    public void onNetworkTurnOn() {
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {}


    public class State {
        protected ImmutableSet<RewardBrand> rewardBrands = new ImmutableSet<>();

        /**
         * Clears first, so a null or empty collection still yields an empty set that is emitted,
         * unlike WalletStore's refresh, which ignores empty input.
         */
        public void refreshBrands(Collection<RewardBrand> brands) {
            rewardBrands = new ImmutableSet<>();
            if (!CollectionHelper.isEmpty(brands))
                rewardBrands = rewardBrands.addOrUpdate(brands);
            _redeemBrandsSource.onNext(rewardBrands);
        }

        public void setRedeemResult(RewardResponseModel model) {
            _redeemResult.onNext(model);
        }
    }
}
