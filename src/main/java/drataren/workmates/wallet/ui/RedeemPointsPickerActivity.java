/*
 * Shows the point amounts a user can redeem for one brand, with an optional custom-amount entry.
 * The brand comes from the "$brand" extra and is wrapped in a RedeemPointsUIModel. That model is
 * shared by RedeemHeaderDataView, the GiftCardPickerView and two Anvil-bound views. A
 * wallet-points DataView writes fresh balances into the model, rebinds the picker and forces an
 * Anvil render so every bound view re-evaluates. A successful redeem or custom-amount flow comes
 * back as RESULT_OK, which this screen passes to its caller before finishing.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.wallet.model.RedeemPointsUIModel;
import drataren.workmates.wallet.model.RewardBrandUIModel;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;
import drataren.workmates.wallet.ui.widget.GiftCardPickerView;

import rx.Observable;

import trikita.anvil.Anvil;

import static trikita.anvil.DSL.alpha;
import static trikita.anvil.DSL.onClick;
import static trikita.anvil.DSL.visibility;

public class RedeemPointsPickerActivity extends ProcessActivity{

    /**
     * Intent extra key for the serialized RewardBrandUIModel, shared by buildIntent and
     * startActivity.
     */
    private static final String BRAND = "$brand";

    private RedeemHeaderDataView _headerView;

    private RedeemPointsUIModel _model;
    private GiftCardPickerView _giftCardPickerView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.redeem_points_picker_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tints the status bar to match the gift-point screen colour.
        UIHelper.setStatusBarColor(this, R.color.bg_gift_point);

        RewardBrandUIModel brandModel = (RewardBrandUIModel) getIntent().getSerializableExtra(BRAND);
        if (brandModel != null) {
            _model = new RedeemPointsUIModel(brandModel);
        } else {
            finish();
        }

        // init anvil
        _initAnvil();

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        // Passes any child's RESULT_OK up to the caller and closes, ignoring the request code.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressedCallback() {
        finish();
        overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
    }

    private void _initAnvil(){
        final View viewContainer = findViewById(R.id.rootView);
        // The header and the picker get the same _model instance, so a reward the picker selects
        // is what the header's redeem button sends.
        _headerView = new RedeemHeaderDataView(viewContainer, _model, this);

        _giftCardPickerView = (GiftCardPickerView) findViewById(R.id.giftCardPickerView);
        _giftCardPickerView.bindData(_model);

        AnvilHelper.mount(findViewById(R.id.separator), new Anvil.Renderable() {
            @Override
            public void view() {
                visibility(_model.brandUIModel.isAllowCustomAmount);
                // Points must be strictly above minPrice: with 100 points and minPrice 100 the
                // views dim to 0.6.
                alpha(_model.brandUIModel.currentPoints > _model.brandUIModel.minPrice ? 1.0f : 0.6f);
            }
        });

        AnvilHelper.mount(findViewById(R.id.viewCustomAmount), new Anvil.Renderable() {
            @Override
            public void view() {
                visibility(_model.brandUIModel.isAllowCustomAmount);
                alpha(_model.brandUIModel.currentPoints > _model.brandUIModel.minPrice ? 1.0f : 0.6f);

                // Under that same strict rule, a tap on the dimmed custom-amount row does nothing.
                onClick(view -> {
                    if (_model.brandUIModel.currentPoints > _model.brandUIModel.minPrice) {
                        // Opens the slider for a custom amount with a slide-in transition; only
                        // RESULT_OK from it closes this screen with RESULT_OK.
                        RedeemPointsPickerActivity.this.startActivityForResult(RedeemPointsSliderActivity.buildIntent(RedeemPointsPickerActivity.this, _model.brandUIModel), () -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)).subscribe(data -> {
                            if (data.getResultCode() == Activity.RESULT_OK) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _headerView is created in onCreateContentView through _initAnvil, so that method has to
        // run before this array is built.
        return new SubscriptionInfo[] {
                _headerView,
                new DataView<Integer>() {
                    private WalletStore _walletStore = StoreFactory.get(WalletStore.class);
                    @Override
                    protected Observable<Integer> createDataSource() {
                        return _walletStore.walletPointSource;
                    }

                    @Override
                    protected void onDataChanging(Integer points) {
                        // Rebinds only when the balance differs from the one already in the model.
                        // The picker was first bound in _initAnvil, so a repeat value needs no
                        // work.
                        if (points != null && points != _model.brandUIModel.currentPoints) {
                            _model.brandUIModel.currentPoints = points;
                            _giftCardPickerView.bindData(_model);
                            // Forces the mounted Anvil views, such as the custom-amount row and
                            // the header points text, to re-evaluate with the new balance.
                            Anvil.render();
                        }
                    }

                    @Nullable
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncEmployeeWalletAction();
                    }
                }
        };
    }

    /**
     * Builds the intent for callers that want to start this screen for a result and receive the
     * RESULT_OK it sets.
     */
    public static Intent buildIntent(Activity activity, RewardBrandUIModel brandUIModel) {
        Intent intent = new Intent(activity, RedeemPointsPickerActivity.class);
        intent.putExtra(BRAND, brandUIModel);

        return intent;
    }

    /**
     * Fire-and-forget start; the RESULT_OK set on finish is not delivered to a caller started this
     * way.
     */
    public static void startActivity(Context context, RewardBrandUIModel brandUIModel) {
        final Intent intent = new Intent(context, RedeemPointsPickerActivity.class);
        intent.putExtra(BRAND, brandUIModel);

        context.startActivity(intent);
    }
}
