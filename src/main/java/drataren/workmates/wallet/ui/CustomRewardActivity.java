/*
 * Hosts a CustomRewardFragment under a back header titled with the custom rewards string, and
 * passes it the caller's points balance. startActivity stores the points in the launch intent
 * under "$points". onCreateContentView reads them back, using 0 when the extra is absent, and puts
 * them in the fragment's arguments under "#points", so both keys must stay in step with their
 * readers.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.wallet.ui.CustomRewardFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class CustomRewardActivity extends ProcessActivity {
    private BackHeaderView _backHeaderView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_gift_card_activity);
        // A missing extra gives 0 rather than failing, so the fragment's arguments always carry a
        // points value.
        int points = getIntent().getIntExtra("$points", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("#points", points);
        CustomRewardFragment customRewardFragment = new CustomRewardFragment();
        customRewardFragment.setArguments(bundle);

        _backHeaderView = (BackHeaderView) findViewById(R.id.backHeaderView);
        _backHeaderView.setTitle(getString(R.string.custom_rewards));
        // The header's back action only finishes, without setting a result.
        _backHeaderView.setBackAction(this::finish);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, customRewardFragment)
                .commit();
        NetworkMessageHelper.isShowOffline();
    }

    public static void startActivity(Context context, int points) {
        Intent intent = new Intent(context, CustomRewardActivity.class);
        intent.putExtra("$points", points);
        context.startActivity(intent);
    }
}
