/*
 * Runs the slider variant of the gift-card redeem screen, hosting a RedeemGiftCardSliderFragment
 * for the brand passed in "$brand". Wallet points from WalletStore flow through a DataView into a
 * RedeemPointsUIModel that the fragment binds. The same DataView dispatches the BuyGiftCardAction
 * when the fragment's redeem action fires, and redeem results from
 * RewardBrandsStore.obsRedeemResult open GiftCardOrderActivity for a result. Unlike the plain
 * redeem screen, a successful order is passed back to the caller as RESULT_OK, because this screen
 * is itself started for a result.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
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
import drataren.workmates.kotlin.wallet.ui.RedeemGiftCardSliderFragment;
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

public class RedeemGiftCardSliderActivity extends ProcessActivity {

    private RedeemPointsUIModel _model;
    private DataView<Integer> _dataView;
    private RedeemGiftCardSliderFragment _fragment;
    /**
     * Becomes true after the first bind, so a first count equal to the starting 0 still reaches
     * the fragment.
     */
    private boolean _pointsBound;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Any child that returns RESULT_OK makes this screen report RESULT_OK too and close,
        // whatever the requestCode. That lets the caller that used startActivity below see the
        // finished order.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);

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
            // With no "$brand" extra, _model stays null and the points and redeem-result handlers
            // skip their work.
            _model = new RedeemPointsUIModel(brandUIModel);
            // Starting at 0; bindData runs for the first point count the store reports, then only
            // when it changes.
            _model.brandUIModel.currentPoints = 0;
        }

        _fragment = new RedeemGiftCardSliderFragment();
        // Closing from inside the fragment finishes without setting a result, so the caller sees
        // the default cancel code.
        _fragment.setCloseFragmentAction(() -> RedeemGiftCardSliderActivity.this.finish());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, _fragment)
                .commit();

        // Only the call is needed here; its boolean is dropped.
        NetworkMessageHelper.isShowOffline();

        // Feeds the wallet balance and supplies SyncEmployeeWalletAction as the sync step.
        _dataView = new DataView<Integer>() {
            private WalletStore _walletStore = StoreFactory.get(WalletStore.class);

            @Override
            protected Observable<Integer> createDataSource() {
                return _walletStore.walletPointSource;
            }

            @Override
            protected void onDataChanging(Integer points) {
                // Example: the store reports 0 first, and bindData runs because _pointsBound is
                // false. A repeat 0 is skipped. A later 350 differs, so the fragment is rebound
                // with 350.
                if (_model != null && _model.brandUIModel != null && points != null && (!_pointsBound || points != _model.brandUIModel.currentPoints)) {
                    _pointsBound = true;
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

        // The fragment supplies the reward id and the value chosen on the slider; nothing is
        // dispatched while offline.
        _fragment.setRedeemAction((rewardId, redeemValue) -> {
            if (NetworkMessageHelper.isShowOffline())
                return;

            UIHelper.showProgress(RedeemGiftCardSliderActivity.this);

            // The progress dialog is hidden on every callback, success or error. Success needs
            // nothing more here because navigation comes from obsRedeemResult.
            _dataView.startExternalAction(new BuyGiftCardAction(rewardId, redeemValue), (ignoreData, error) -> {
                UIHelper.hideProgress();

                // Network-unreachable errors stay silent. An ApiErrorException with a non-empty
                // errorMessage shows that text as a warning; any other error shows the generic
                // message.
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
        // Returns the wallet-points DataView built in onCreateContentView, so that method must run
        // before this array is built. It is returned alongside the redeem-result subscription.
        return new SubscriptionInfo[]{
            _dataView,
            new SubscriptionInfo<RewardResponseModel>() {
                @Override
                protected Observable<RewardResponseModel> createDataSource() {
                    return StoreFactory.get(RewardBrandsStore.class).obsRedeemResult;
                }

                @Override
                protected void onDataChanging(RewardResponseModel data) {
                    // Each non-null result opens the order screen for a result, and that child's
                    // RESULT_OK closes this one through the listener in attachedLifeCycle.
                    if (_model != null
                        && data != null) {
                        GiftCardOrderActivity.startActivityForResult(RedeemGiftCardSliderActivity.this,data,_model.brandUIModel.brand);
                    }
                }

            }
        };
    }

    /**
     * Started for a result with a fixed request code, so the calling activity can react to the
     * RESULT_OK set when an order completes.
     */
    public static void startActivity(Activity activity, RewardBrandUIModel brandUIModel) {
        Intent intent = new Intent(activity, RedeemGiftCardSliderActivity.class);
        intent.putExtra("$brand", brandUIModel);

        activity.startActivityForResult(intent, 900);
    }
}
