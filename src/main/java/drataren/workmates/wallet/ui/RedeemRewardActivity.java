/*
 * Hosts RedeemRewardFragment. The static helpers put a reward id and a point count into the intent
 * under "$" keys. onCreateContentView copies them into fragment arguments under "#" keys and
 * places the fragment in viewContent. The fragment's close action finishes this activity.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RedeemRewardFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class RedeemRewardActivity extends ProcessActivity {
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.view_reward_detail_activity);
        // A missing points extra reads as 0 and a missing reward id as null; both are passed to
        // the fragment unchanged.
        int points = getIntent().getIntExtra("$points", 0);
        String rewardId = getIntent().getStringExtra("$rewardId");
        Bundle arguments = new Bundle();
        arguments.putInt("#points", points);
        arguments.putString("#rewardId", rewardId);

        RedeemRewardFragment rewardDetailFragment = new RedeemRewardFragment();
        rewardDetailFragment.setArguments(arguments);
        rewardDetailFragment.setCloseFragmentAction(() -> finish());
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, rewardDetailFragment).commit();

        NetworkMessageHelper.isShowOffline();
    }

    /**
     * Static overload with a different signature, so the inherited no-argument getIntent() used in
     * onCreateContentView is unaffected.
     */
    public static Intent getIntent(Context context, String rewardId, int points) {
        Intent intent = new Intent(context, RedeemRewardActivity.class);
        intent.putExtra("$rewardId", rewardId);
        intent.putExtra("$points", points);
        return intent;
    }

    public static void startActivity(Context context, String rewardId, int points) {
        context.startActivity(getIntent(context, rewardId, points));
    }

    /**
     * Launches for a result, so the calling activity receives it under the given requestCode.
     */
    public static void startActivity(Activity activity, String rewardId, int points, int requestCode) {
        activity.startActivityForResult(getIntent(activity, rewardId, points), requestCode);
    }
}
