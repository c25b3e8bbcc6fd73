/*
 * Shows a GiftCardFragment in the shared gift-card layout, under a back header titled with the
 * gift cards string. The points balance goes from startActivity's intent extra "$points" to the
 * fragment's argument "#points", and a missing extra becomes 0.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.wallet.ui.GiftCardFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class GiftCardActivity extends ProcessActivity {
    private BackHeaderView _backHeaderView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_gift_card_activity);
        int points = getIntent().getIntExtra("$points", 0);
        Bundle bundle = new Bundle();
        // The key changes here from the intent's "$points" to "#points" for the fragment
        // arguments, so changing either key means changing its matching reader too.
        bundle.putInt("#points", points);
        GiftCardFragment giftCardFragment = new GiftCardFragment();
        giftCardFragment.setArguments(bundle);

        _backHeaderView = (BackHeaderView) findViewById(R.id.backHeaderView);
        _backHeaderView.setTitle(getString(R.string.gift_cards));
        // Back in the header only finishes the activity, with no result set.
        _backHeaderView.setBackAction(this::finish);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, giftCardFragment)
                .commit();
        NetworkMessageHelper.isShowOffline();
    }

    public static void startActivity(Context context, int points) {
        Intent intent = new Intent(context, GiftCardActivity.class);
        intent.putExtra("$points", points);
        context.startActivity(intent);
    }
}
