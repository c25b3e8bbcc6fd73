/*
 * Drives the header of a redeem screen and also listens for redeem results. On construction it
 * binds the back button, the brand image and name, the points text and a redeem button to a shared
 * RedeemPointsUIModel through Anvil. Tapping redeem dispatches BuyGiftCardAction with the model's
 * selected reward and value. When RewardBrandsStore.obsRedeemResult emits an order, it opens
 * OrderConfirmationActivity and, on return, marks the host activity RESULT_OK and finishes it. It
 * supplies no sync action of its own.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.net.UnknownHostException;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.shared.business.ApiErrorException;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.wallet.model.RedeemPointsUIModel;
import drataren.workmates.wallet.model.RewardResponseModel;
import drataren.workmates.wallet.store.RewardBrandsStore;
import drataren.workmates.wallet.store.action.BuyGiftCardAction;

import rx.Observable;

import trikita.anvil.Anvil;

import static trikita.anvil.DSL.alpha;
import static trikita.anvil.DSL.enabled;
import static trikita.anvil.DSL.onClick;
import static trikita.anvil.DSL.text;

public class RedeemHeaderDataView extends DataView<RewardResponseModel> {

    private ActivityBase _activity;
    private RedeemPointsUIModel _model;

    /**
     * _activity is set after _initAnvil, which works because the click handlers read the field
     * only when tapped, not while binding.
     */
    public RedeemHeaderDataView(View viewContainer, RedeemPointsUIModel model, ActivityBase activity) {
        super();

        _model = model;
        _initAnvil(viewContainer);

        this._activity = activity;
    }

    private void _initAnvil(View viewContainer) {
        //set onclick back
        AnvilHelper.bindClickEvent(findViewById(viewContainer, R.id.btnBack), view -> {
            _activity.finish();
            _activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        });

        //set redeem text
        AnvilHelper.mount(findViewById(viewContainer, R.id.txtRedeem), new Anvil.Renderable() {
            @Override
            public void view() {
                // Enabled state and alpha follow isAllowRedeem on every Anvil render, so the
                // button refreshes when the model changes and a render runs. Offline taps are
                // swallowed.
                onClick(view -> {
                    if (!NetworkMessageHelper.isShowOffline())
                        redeem();
                });
                enabled(_model.isAllowRedeem());
                alpha(_model.isAllowRedeem() ? 1.0f : 0.5f);
            }
        });

        ImageHelper.loadImage((ImageView) findViewById(viewContainer, R.id.imgBrand), _model.brandUIModel.brand.imageUrl);
        ((TextView) findViewById(viewContainer, R.id.textBrandName)).setText(_model.brandUIModel.brand.name);

        AnvilHelper.mount(findViewById(viewContainer, R.id.txtCurrentPoints), new Anvil.Renderable() {
            @Override
            public void view() {
                final String CONCAT_S = "s";

                String currentPointString = "";

                // Pluralises only above one: 1 gives "1 Point Available", 0 gives "0 Point
                // Available", 250 gives "250 Points Available".
                currentPointString = String.format("%d Point", _model.brandUIModel.currentPoints);
                currentPointString = currentPointString.concat(_model.brandUIModel.currentPoints > 1 ? CONCAT_S : "");

                currentPointString = currentPointString.concat(" Available");

                text(currentPointString);
            }
        });
    }

    /**
     * Reads selectedRewardId and redeemValue at tap time, so it sends whatever the picker last
     * wrote into the shared model.
     */
    private void redeem() {
        UIHelper.showProgress(_activity, null, "");
        startAction(new BuyGiftCardAction(_model.selectedRewardId, _model.redeemValue), (ignoreData, error) -> {
            UIHelper.hideProgress();

            // Errors from an unreachable host are silent. Otherwise the server's message is shown
            // if present, and the generic error string if not.
            if (error != null && !(error instanceof UnknownHostException)) {
                ApiErrorException exception = (error instanceof ApiErrorException) ? (ApiErrorException) error : null;
                if (exception != null && exception.model != null && !StringHelper.isEmpty(exception.model.errorMessage)) {
                    SnackBarMessage.showWarning(exception.model.errorMessage);
                } else {
                    SnackBarMessage.show(_activity.getString(R.string.generic_error_msg), SnackBarMessage.MessageType.Error);
                }
            }
        });
    }

    @Override
    protected Observable<RewardResponseModel> createDataSource() {
        return StoreFactory.get(RewardBrandsStore.class).obsRedeemResult;
    }

    @Override
    protected void onDataChanging(RewardResponseModel data) {
        // Hides the progress shown by redeem on any emission, including a null or empty result
        // that does not navigate.
        UIHelper.hideProgress();
        if(data != null && !StringHelper.isEmpty(data.orderId)){
            // The subscriber ignores the confirmation screen's result code, so returning from it
            // in any way marks the host RESULT_OK and closes it.
            _activity.startActivityForResult(OrderConfirmationActivity.buildIntent(_activity, data, _model.brandUIModel.brand)).subscribe(result -> {
                _activity.setResult(Activity.RESULT_OK);
                _activity.finish();
            });
        }
    }

    @Nullable
    @Override
    protected ActionBase onSyncData() {
        // Null means this view triggers no sync; the wallet balance is synced by the host's own
        // DataView.
        return null;
    }
}
