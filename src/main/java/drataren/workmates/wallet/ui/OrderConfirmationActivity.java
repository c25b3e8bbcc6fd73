/*
 * Shows the confirmation of a gift card redemption: brand image and name, order number, card value
 * and points. All of it comes from the two serialized extras written by buildIntent. Done sets
 * RESULT_OK and closes, so the screen that opened this one can react to the result.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardResponseModel;

public class OrderConfirmationActivity extends ProcessActivity {
    /**
     * These keys are shared by buildIntent and onCreateContentView and must stay in step.
     */
    private static final String REDEEM_BRAND = "$redeem_brand";
    private static final String REWARD_RESPONSE_MODEL = "$reward_response";

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.order_confirmation_activity);
        UIHelper.setStatusBarColor(this, R.color.bg_gift_point);

        // Both extras are used without null checks, so callers must provide both through
        // buildIntent.
        RewardBrand brand = (RewardBrand) getIntent().getSerializableExtra(REDEEM_BRAND);
        RewardResponseModel model = (RewardResponseModel) getIntent().getSerializableExtra(REWARD_RESPONSE_MODEL);

        ImageHelper.loadImage((ImageView) findViewById(R.id.imgBrand), brand.imageUrl);
        ((TextView) findViewById(R.id.textBrandName)).setText(brand.name);

        TextView txtOrderNumber = (TextView) findViewById(R.id.txtOrderNumber);
        // Joins the localized label and the id, so an orderId of "A1" shows as the order_number
        // string followed by ": A1".
        txtOrderNumber.setText(getResources().getString(R.string.order_number).concat(": ").concat(model.orderId));

        TextView txtGiftCardName = (TextView) findViewById(R.id.txtGiftCardName);
        // The dollar amount is the points value itself: 25 points shows "$25 Gift Card".
        txtGiftCardName.setText(String.format("$%d Gift Card", model.points));

        TextView txtValue = (TextView) findViewById(R.id.txtValue);
        // Plural only above one: 1 gives "1 Point", 25 gives "25 Points" and 0 gives "0 Point".
        txtValue.setText(String.format("%d Point", model.points).concat(model.points > 1 ? "s" : ""));

        findViewById(R.id.txtDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        NetworkMessageHelper.isShowOffline();
    }

    public static Intent buildIntent(
            Context context, RewardResponseModel rewardResponseModel, RewardBrand brand) {
        Intent intent = new Intent(context, OrderConfirmationActivity.class);
        intent.putExtra(REWARD_RESPONSE_MODEL, rewardResponseModel);
        intent.putExtra(REDEEM_BRAND, brand);

        return intent;
    }
}
