/*
 * Runs the gift-card redeem screen for one brand inside a RedeemGiftCardFragment. The brand
 * arrives as the "$brand" intent extra and is wrapped in a RedeemPointsUIModel. A DataView feeds
 * wallet points from WalletStore into that model and rebinds the fragment. The same DataView
 * dispatches the BuyGiftCardAction when the fragment asks to redeem. A second subscription on
 * RewardBrandsStore.obsRedeemResult opens GiftCardOrderActivity for a result, and a RESULT_OK from
 * that child closes this screen.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.net.UnknownHostException;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RedeemGiftCardFragment;
import drataren.workmates.shared.business.ApiErrorException;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.RedeemPointsUIModel;
import drataren.workmates.wallet.model.RewardBrandUIModel;
import drataren.workmates.wallet.model.RewardResponseModel;
import drataren.workmates.wallet.store.RewardBrandsStore;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.BuyGiftCardAction;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.Observable;

public class RedeemGiftCardActivity extends ProcessActivity {

    /**
     * Stays null when the intent has no "$brand" extra, so every callback below checks it before
     * use.
     */
    private RedeemPointsUIModel _model;
    private DataView<Integer> _dataView;
    private RedeemGiftCardFragment _fragment;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // requestCode is not checked, so any child activity that returns RESULT_OK closes this
        // screen.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (resultCode == RESULT_OK) {
                finish();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.view_reward_detail_activity);

        RewardBrandUIModel brandUIModel = (RewardBrandUIModel) getIntent().getSerializableExtra("$brand");
        if (brandUIModel != null) {
            _model = new RedeemPointsUIModel(brandUIModel);
            // MIN_VALUE is a sentinel that makes the first point count from the store differ from
            // the stored value, so the fragment gets bound the first time, e.g. a first report of
            // 0 or 500 passes the inequality check in onDataChanging.
            _model.brandUIModel.currentPoints = Integer.MIN_VALUE;
        }

        _fragment = new RedeemGiftCardFragment();
        // The fragment can end the flow only through this callback, which finishes the activity.
        _fragment.setCloseFragmentAction(() -> RedeemGiftCardActivity.this.finish());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, _fragment)
                .commit();

        // The return value is discarded here; the same check is what gates a redeem in the action
        // below.
        NetworkMessageHelper.isShowOffline();

        // Watches WalletStore.walletPointSource and asks for a SyncEmployeeWalletAction so the
        // balance is refreshed from the server.
        _dataView = new DataView<Integer>() {
            private WalletStore _walletStore = StoreFactory.get(WalletStore.class);

            @Override
            protected Observable<Integer> createDataSource() {
                return _walletStore.walletPointSource;
            }

            @Override
            protected void onDataChanging(Integer points) {
                // Rebinds only on a real change; if the store reports 500 twice, bindData runs
                // once. Null counts and a missing model are ignored.
                if (_model != null && _model.brandUIModel != null && points != null && points != _model.brandUIModel.currentPoints) {
                    _model.brandUIModel.currentPoints = points;
                    _fragment.bindData(_model);
                }
            }

            @Nullable
            @Override
            protected ActionBase onSyncData() {
                return new SyncEmployeeWalletAction();
            }
        };

        // Offline taps do nothing beyond the check itself; otherwise a progress dialog shows until
        // the action's callback hides it.
        _fragment.setRedeemAction((rewardId, redeemValue) -> {
            if (NetworkMessageHelper.isShowOffline())
                return;

            UIHelper.showProgress(RedeemGiftCardActivity.this);

            // The callback's data argument is unused; the next screen is opened only by the
            // obsRedeemResult subscription in setupSubscribers.
            _dataView.startExternalAction(new BuyGiftCardAction(rewardId, redeemValue), (ignoreData, error) -> {
                UIHelper.hideProgress();

                // UnknownHostException shows no snackbar. Other errors show the server's
                // errorMessage as a warning when an ApiErrorException carries a non-empty one, and
                // the generic error text otherwise.
                if (error != null && !(error instanceof UnknownHostException)) {
                    ApiErrorException exception = (error instanceof ApiErrorException) ? (ApiErrorException) error : null;
                    if (exception != null && exception.model != null && !StringHelper.isEmpty(exception.model.errorMessage)) {
                        SnackBarMessage.showWarning(exception.model.errorMessage);
                    } else {
                        SnackBarMessage.show(getString(R.string.generic_error_msg), SnackBarMessage.MessageType.Error);
                    }
                }
            });
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _dataView is assigned in onCreateContentView, so this array holds it only if that method
        // ran first.
        return new SubscriptionInfo[]{
            _dataView,
            new SubscriptionInfo<RewardResponseModel>() {
                @Override
                protected Observable<RewardResponseModel> createDataSource() {
                    return StoreFactory.get(RewardBrandsStore.class).obsRedeemResult;
                }

                @Override
                protected void onDataChanging(RewardResponseModel data) {
                    // Needs both a brand model and a non-null result; the brand passed on comes
                    // from the model built in onCreateContentView.
                    if (_model != null
                        && data != null) {
                        GiftCardOrderActivity.startActivityForResult(RedeemGiftCardActivity.this,data,_model.brandUIModel.brand);
                    }
                }
            }
        };
    }

    /**
     * Uses plain startActivity, so the caller gets no result back from this screen.
     */
    public static void startActivity(Context context, RewardBrandUIModel brandUIModel) {
        Intent intent = new Intent(context, RedeemGiftCardActivity.class);
        intent.putExtra("$brand", brandUIModel);

        context.startActivity(intent);
    }
}
