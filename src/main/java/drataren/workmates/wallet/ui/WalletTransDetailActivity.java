/*
 * Hosts WalletTransDetailFragment for one wallet transaction. startActivity stores the transaction
 * id in the intent under TRANSACTION_ID. onCreateContentView reads that id back, wraps it in
 * DataParams and passes it to the fragment as its arguments bundle. It then places the fragment in
 * viewContent and makes the fragment's close action finish this activity.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.wallet.ui.WalletTransDetailFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class WalletTransDetailActivity extends ProcessActivity {
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        super.setContentView(R.layout.view_reward_detail_activity);
        DataParams dataParams = new DataParams();
        WalletTransDetailFragment detailFragment = new WalletTransDetailFragment();
        // This is null if the activity was started without the extra; startActivity always
        // supplies it.
        String id = getIntent().getStringExtra(TRANSACTION_ID);
        dataParams.setTransactionId(id);

        detailFragment.setArguments(ActivityHelper.INSTANCE.getDataBundle(dataParams));
        // Closing the fragment ends the whole activity, because it is the only content hosted
        // here.
        detailFragment.setCloseFragmentAction(() -> WalletTransDetailActivity.this.finish());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, detailFragment)
                .commit();

        NetworkMessageHelper.isShowOffline();
    }

    /**
     * startActivity writes the id under this key and onCreateContentView reads it back, so the two
     * must use the same key.
     */
    private static final String TRANSACTION_ID = "$transactionId";

    public static void startActivity(Context context, String transactionId) {
        Intent intent = new Intent(context, WalletTransDetailActivity.class);
        intent.putExtra(TRANSACTION_ID, transactionId);
        context.startActivity(intent);
    }
}
