/*
 * Hosts the wallet and redemption histories behind a two-tab bar. startActivity passes a points
 * count, which is forwarded to the redemption fragment. Both fragments are created once in
 * onCreateContentView, and tab selection swaps one of them into viewContent. The tab bar shows
 * only when gift cards or custom rewards are enabled in settings. Every resume starts a reward
 * sync and a gift card sync.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.wallet.action.SyncGiftCardAction;
import drataren.workmates.kotlin.wallet.action.SyncRewardAction;
import drataren.workmates.kotlin.wallet.ui.RedeemTransactionFragment;
import drataren.workmates.kotlin.wallet.ui.WalletTransactionFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class HistoryActivity extends ProcessActivity {

    public static void startActivity(Context context, int points) {
        Intent intent = new Intent(context, HistoryActivity.class);
        // Read back under the same "$points" key in onCreateContentView, defaulting to 0 when
        // absent.
        intent.putExtra("$points", points);

        context.startActivity(intent);
    }

    private WalletTransactionFragment _walletFragment;
    private RedeemTransactionFragment _redeemFragment;
    private IndicatorBar _indicatorBar;
    private BackHeaderView _backHeaderView;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Registered on resume rather than create, so returning to this screen refreshes rewards
        // and gift cards each time.
        lifeCycle.addOnResume(() -> {
            new SyncRewardAction().start();
            new SyncGiftCardAction().start();
        });
    }

    @Override
    protected void onCreateContentView(Bundle state) {
        super.onCreateContentView(state);

        setContentView(R.layout.view_history_activity);

        SettingModel settingModel = SettingStore.Companion.getInstance().getSettingModel();
        SettingHelper settingHelper = SettingHelper.INSTANCE;
        boolean isRewardEnabled = settingHelper.isCustomRewardEnabled(settingModel);
        boolean isGiftEnabled = settingHelper.isGiftCardEnabled(settingModel);

        int points = getIntent().getIntExtra("$points", 0);
        Bundle walletBundle = new Bundle();
        // The wallet fragment receives #showPadding set to false, and the redeem fragment receives
        // the points under #points.
        walletBundle.putBoolean("#showPadding", false);
        _walletFragment = new WalletTransactionFragment();
        _walletFragment.setArguments(walletBundle);

        Bundle rewardBundle = new Bundle();
        rewardBundle.putInt("#points", points);
        _redeemFragment = new RedeemTransactionFragment();
        _redeemFragment.setArguments(rewardBundle);

        _indicatorBar = findViewById(R.id.indicatorBar);
        _backHeaderView = findViewById(R.id.backHeaderView);
        _backHeaderView.setTitle(getString(R.string.history));
        _backHeaderView.setBackAction(() -> finish());

        _indicatorBar.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener() {
            @Override
            public void onSelectedTab(int index) {
                // Index 0 selects the wallet fragment and any other index selects the redeem
                // fragment; for example, index 1 shows redemptions.
                _replaceFragment(index == 0 ? _walletFragment : _redeemFragment);
            }

            @Override
            public void onFocusSelectedTab(int index) {

            }

            @Override
            public void onUnSelectedTab(int index) {

            }
        });
        _indicatorBar.setEnableIndicator(true);
        // The listener is attached before tab 0 is selected, so that selection can reach
        // _replaceFragment.
        _indicatorBar.setCurrentItem(0);
        // When both gift cards and custom rewards are disabled the bar is hidden, but tab 0 has
        // still been selected.
        UIHelper.setVisibility(_indicatorBar, isGiftEnabled || isRewardEnabled);
        NetworkMessageHelper.isShowOffline();
    }

    private void _replaceFragment(Fragment fragment) {
        // replace removes whatever fragment sits in viewContent. The same two instances are reused
        // on every switch. commit schedules the transaction instead of running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).commit();
    }
}
