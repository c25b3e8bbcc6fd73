/*
 * Hosts RewardDetailFragment and reacts to a successful redemption. startActivity packs cost,
 * points, stock, reward id and an unlimited flag into "$" extras. onCreateContentView copies each
 * into a "#" fragment argument. The result listener registered in attachedLifeCycle shows a
 * success dialog, and confirming it closes the screen.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RewardDetailFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

import rx.functions.Action1;

public class RewardDetailActivity extends ProcessActivity {

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Results arrive through the lifecycle hook; only request code 900 together with RESULT_OK
        // opens the dialog, and any other code or result is ignored.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (requestCode == 900 && resultCode == RESULT_OK) {
                ConfirmDialog dialog = new ConfirmDialog(
                        this,
                        R.drawable.attention,
                        getString(R.string.congratulations_redeem_success),
                        getString(R.string.okay)
                );

                // The dialog is built with a single okay label, and hiding the secondary button
                // leaves that as its only action.
                dialog.hideSubBtn();
                //no subBtn
                dialog.showForResult().subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isOkay) {
                        // Only a non-null true result finishes the activity; false or null leaves
                        // the detail screen open.
                        if (isOkay != null && isOkay) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_reward_detail_activity);
        Intent intent = getIntent();
        // Absent extras fall back to 0 for the three counts and false for unlimited, so the
        // fragment receives every key; rewardId alone may be null.
        int cost = intent.getIntExtra("$cost", 0);
        int points = intent.getIntExtra("$points", 0);
        int inStock = intent.getIntExtra("$inStock", 0);
        String rewardId = intent.getStringExtra("$rewardId");
        boolean unlimited = intent.getBooleanExtra("$unlimited", false);
        Bundle arguments = new Bundle();
        arguments.putInt("#cost", cost);
        arguments.putInt("#points", points);
        arguments.putInt("#inStock", inStock);
        arguments.putString("#rewardId", rewardId);
        arguments.putBoolean("#unlimited", unlimited);

        RewardDetailFragment rewardDetailFragment = new RewardDetailFragment();
        rewardDetailFragment.setArguments(arguments);
        rewardDetailFragment.setCloseFragmentAction(() -> finish());
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, rewardDetailFragment).commit();

        NetworkMessageHelper.isShowOffline();
    }

    /**
     * Started without a request code, so this activity returns no result to its caller.
     */
    public static void startActivity(Context context, String rewardId, int points, int inStock, int cost, boolean unlimited) {
        Intent intent = new Intent(context, RewardDetailActivity.class);
        intent.putExtra("$unlimited", unlimited);
        intent.putExtra("$rewardId", rewardId);
        intent.putExtra("$inStock", inStock);
        intent.putExtra("$points", points);
        intent.putExtra("$cost", cost);
        context.startActivity(intent);
    }
}
