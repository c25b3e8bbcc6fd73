/*
 * Opens the detail of one redemption. It places a RedeemDetailFragment built from the redeem id in
 * the intent, and finishes when the fragment runs its close action.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RedeemDetailFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class RedeemDetailActivity extends ProcessActivity {

    public static void startActivity(Context context, String redeemId, int point) {
        Intent intent = new Intent(context, RedeemDetailActivity.class);
        intent.putExtra("$redeemId", redeemId);
        intent.putExtra("$points", point);

        context.startActivity(intent);
    }

    @Override
    protected void onCreateContentView(Bundle state) {
        super.onCreateContentView(state);

        setContentView(R.layout.view_reward_detail_activity);

        String redeemId = getIntent().getStringExtra("$redeemId");
        // A missing id becomes "", so the fragment always receives a non-null string under
        // #redeemId.
        if (redeemId == null) {
            redeemId = "";
        }


        Bundle bundle = new Bundle();
        bundle.putString("#redeemId", redeemId);
        RedeemDetailFragment fragment = new RedeemDetailFragment();
        fragment.setArguments(bundle);
        // Closing the fragment finishes the whole activity.
        fragment.setCloseFragmentAction(() -> finish());
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).commit();

        NetworkMessageHelper.isShowOffline();
    }
}
