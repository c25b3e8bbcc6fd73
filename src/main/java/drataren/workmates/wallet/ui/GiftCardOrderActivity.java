/*
 * Wraps a GiftCardOrderFragment for one brand and one reward model. Both arrive as Serializable
 * extras and are copied unchanged into the fragment's arguments under the same "#brand" and
 * "#model" keys. The activity is launched for a result with request code 900. The fragment's close
 * action and the back press both set RESULT_OK before finishing, so the caller sees the same
 * result code whichever path ends the order.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.GiftCardOrderFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.wallet.model.RewardBrand;
import drataren.workmates.wallet.model.RewardResponseModel;

public class GiftCardOrderActivity extends ProcessActivity {
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_reward_detail_activity);
        RewardBrand brand = (RewardBrand) getIntent().getSerializableExtra("#brand");
        RewardResponseModel model = (RewardResponseModel) getIntent().getSerializableExtra("#model");
        Bundle bundle = new Bundle();
        bundle.putSerializable("#brand", brand);
        bundle.putSerializable("#model", model);

        GiftCardOrderFragment orderFragment = new GiftCardOrderFragment();
        orderFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, orderFragment)
                .commit();

        // The close callback is attached to the fragment object after the transaction is
        // committed, and it ends the activity the same way as the back press.
        orderFragment.setCloseFragmentAction(() -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void onBackPressedCallback() {
        setResult(RESULT_OK);
        finish();
    }

    public static void startActivityForResult(Activity context, RewardResponseModel model, RewardBrand brand) {
        Intent intent = new Intent(context, GiftCardOrderActivity.class);
        intent.putExtra("#model", model);
        intent.putExtra("#brand", brand);
        context.startActivityForResult(intent, 900);
    }
}
