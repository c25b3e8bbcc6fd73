/*
 * Redeems a reward by posting its id and point value to the redeem-gift endpoint, then stores the
 * parsed response in the reward brands store's state. backgroundExecutor turns the HTTP result
 * into either one RewardResponseModel or an ApiErrorException. applyChangeOnBackground receives
 * that model, since its result type matches the Observable's.
 */
package drataren.workmates.wallet.store.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.shared.business.ApiErrorException;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.wallet.model.RewardResponseModel;
import drataren.workmates.wallet.store.RewardBrandsStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class BuyGiftCardAction extends AsyncActionBase<RewardBrandsStore.State, RewardResponseModel> {
    private String _giftId;
    private int _value;

    public BuyGiftCardAction(String giftId, int value) {
        _giftId = giftId;
        _value = value;
    }

    @Override
    protected StoreBase<RewardBrandsStore.State> getStore() {
        return StoreFactory.get(RewardBrandsStore.class);
    }

    @Override
    protected Observable<RewardResponseModel> backgroundExecutor() {
        // The body is built by string formatting, and points is quoted, so it is sent as a JSON
        // string. For example, giftId g1 and value 50 give {"rewardId" : "g1", "points": "50" }.
        return NetworkHelper.rx_2.post(WebApiUrl.getRedeemGiftUrl(), String.format("{\"rewardId\" : \"%s\", \"points\": \"%d\" }", _giftId, _value))
                .flatMap(new Func1<HttpResult<String>, Observable<RewardResponseModel>>() {
                    @Override
                    public Observable<RewardResponseModel> call(final HttpResult<String> httpResult) {
                        // Observable.create lets the success branch emit one value and then
                        // complete, while the failure branch signals an error instead of emitting
                        // anything.
                        return Observable.create(new Observable.OnSubscribe<RewardResponseModel>() {
                            @Override
                            public void call(Subscriber<? super RewardResponseModel> subscriber) {
                                if (httpResult.isSuccess()) {
                                    subscriber.onNext(JsonHelper.deSerialize(RewardResponseModel.class, httpResult.data, new RewardResponseModel()));
                                    subscriber.onCompleted();

                                } else {
                                    // On a failed response the body is read as an ErrorModel and
                                    // wrapped in ApiErrorException. No result reaches
                                    // applyChangeOnBackground, so the stored redeem result stays
                                    // as it was.
                                    subscriber.onError(new ApiErrorException(JsonHelper.deSerialize(ErrorModel.class, httpResult.data, new ErrorModel())));
                                }
                            }
                        });

                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(RewardBrandsStore.State state, RewardResponseModel result) {
        state.setRedeemResult(result);
    }
}
