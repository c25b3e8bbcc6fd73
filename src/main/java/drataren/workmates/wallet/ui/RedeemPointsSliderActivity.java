/*
 * Shows a custom-amount redemption screen for one reward brand. The brand model arrives as a
 * serializable intent extra and is wrapped in a RedeemPointsUIModel with the brand's variable
 * reward preselected. That one model is then shared by the amount-entry holder and the header
 * view. The header view is the only subscriber returned to the base activity.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.seekbar.CustomSeekBarViewHolder;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.RedeemPointsUIModel;
import drataren.workmates.wallet.model.RewardBrandUIModel;

public class RedeemPointsSliderActivity extends ProcessActivity {
    /**
     * Extra key shared by buildIntent and onCreateContentView; both must use it for the brand to
     * arrive.
     */
    private static final String BRAND = "$brand";
    private RedeemPointsUIModel _model;
    private RedeemHeaderDataView _headerView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.redeem_points_slider_activity);
        UIHelper.setStatusBarColor(this, R.color.bg_gift_point);

        RewardBrandUIModel model = (RewardBrandUIModel) getIntent().getSerializableExtra(BRAND);
        if (model != null) {
            _model = new RedeemPointsUIModel(model);
            _model.selectedRewardId = model.getVariableReward().getId();
        } else {
            finish();
        }

        // The first limit is the lower of the user's points and the brand's maximum price, so 500
        // points against a 300 maximum gives 300; the brand's minPrice follows as the second
        // limit.
        new CustomSeekBarViewHolder((EditText) findViewById(R.id.txtCustomAmount), (TextView) findViewById(R.id.txtError), _model, Math.min(_model.brandUIModel.currentPoints, _model.brandUIModel.maxPrice), _model.brandUIModel.minPrice);
        // Kept in a field because setupSubscribers returns it; it stays null until this method has
        // run.
        _headerView = new RedeemHeaderDataView(findViewById(R.id.rootView), _model, this);

        ((TextView) findViewById(R.id.textBrandName)).setText(_model.brandUIModel.brand.name);

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _headerView
        };
    }

    @Override
    public void onBackPressedCallback() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public static Intent buildIntent(Context context, RewardBrandUIModel model) {
        Intent intent = new Intent(context, RedeemPointsSliderActivity.class);
        intent.putExtra(BRAND, model);

        return intent;
    }
}
