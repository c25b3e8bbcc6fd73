/*
 * Shows the user's point balance and entry rows for gift cards, history, custom rewards and point
 * transfers. A DataView issues SyncEmployeeWalletAction and listens to WalletStore's point stream.
 * Each emission updates _currentPoints and the localized balance text. Every row's click handler
 * reads _currentPoints at tap time and passes it to the screen it opens, so those screens get the
 * latest balance. Settings decide whether the gift, reward and transfer rows are shown; the
 * history row's visibility is not changed here.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.ui.RequestItemView;
import drataren.workmates.kotlin.employee.model.SelectEmployeeType;
import drataren.workmates.kotlin.employee.model.SelectExtraModel;
import drataren.workmates.kotlin.employee.ui.SelectEmployeeActivity;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.Observable;

public class WalletActivity extends ProcessActivity {
    private RequestItemView _giftView;
    private RequestItemView _historyView;
    private TextView _txtTextPoints;
    private RequestItemView _rewardView;
    private RequestItemView _transferView;
    private CollapsingToolbarLayout _collapsingToolbarLayout;
    /**
     * Starts at 0 and is replaced on each wallet emission, with null treated as 0; taps before the
     * first emission pass 0.
     */
    private int _currentPoints = 0;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.wallet_fragment);
        UIHelper.setStatusBarColor(this, R.color.wallet_background);

        Toolbar toolbar = findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle(this, toolbar, "", true);

        _collapsingToolbarLayout = findViewById(R.id.viewCollapsingToolbar);
        _collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        _collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.wallet_background));
        // Scrim colour changes animate over 400 ms as the toolbar collapses or expands.
        _collapsingToolbarLayout.setScrimAnimationDuration(400);
        AppBarLayout viewAppBarLayout = findViewById(R.id.viewAppBarLayout);
        viewAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The title appears only when the bar is fully collapsed, that is when scroll
                // range plus offset is zero. With a range of 300, an offset of -300 shows
                // "Wallet", while an offset of -150 (sum 150) shows a single space.
                _collapsingToolbarLayout.setTitle(appBarLayout.getTotalScrollRange() + verticalOffset == 0 ? "Wallet" : " ");
            }
        });

        _giftView = findViewById(R.id.giftView);
        _rewardView = findViewById(R.id.rewardView);
        _historyView = findViewById(R.id.historyView);
        _transferView = findViewById(R.id.transferView);
        _txtTextPoints = findViewById(R.id.txtTextPoints);

        // Settings are read once at creation, so later setting changes do not hide or show these
        // rows again.
        SettingModel settingModel = SettingStore.Companion.getInstance().getSettingModel();
        ShareHelper.INSTANCE.visibleView(_giftView, SettingHelper.INSTANCE.isGiftCardEnabled(settingModel));
        ShareHelper.INSTANCE.visibleView(_rewardView, SettingHelper.INSTANCE.isCustomRewardEnabled(settingModel));
        ShareHelper.INSTANCE.visibleView(_transferView, SettingHelper.INSTANCE.isTransferPointEnabled(settingModel));

        _giftView.setOnClickListener(view -> GiftCardActivity.startActivity(this, _currentPoints));

        _historyView.setOnClickListener(view -> HistoryActivity.startActivity(this, _currentPoints));

        _rewardView.setOnClickListener(view ->CustomRewardActivity.startActivity(this, _currentPoints));

        // The employee picker for a transfer allows one person and gets the current balance as its
        // point maximum; the null argument is passed as given.
        _transferView.setOnClickListener(view -> {
            SelectExtraModel selectExtra = new SelectExtraModel();
            selectExtra.setMaxPoints(_currentPoints);
            selectExtra.setSingleSelect(true);
            SelectEmployeeActivity.Companion.startActivity(this, SelectEmployeeType.TRANSFER_POINT, null, selectExtra);
        });

        NetworkMessageHelper.isShowOffline();
    }

    //back btn
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<Integer>() {
                    private WalletStore _walletStore;

                    {
                        // The store is looked up once per DataView in its instance initializer and
                        // reused by createDataSource.
                        _walletStore = StoreFactory.get(WalletStore.class);
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        // A new action is built on every call, unlike the one-shot brand sync in
                        // SpendPointsActivity, so each sync request gets a fresh wallet sync.
                        return new SyncEmployeeWalletAction();
                    }

                    @Override
                    protected Observable<Integer> createDataSource() {
                        return _walletStore.walletPointSource;
                    }

                    @Override
                    protected void onDataChanging(Integer currentPoints) {
                        LocalizeFunc localizeFunc = new LocalizeFunc();

                        _currentPoints = currentPoints != null ? currentPoints : 0;
                        // ShareHelper.isPlural picks the singular or plural resource for the
                        // count. strFormat then inserts the count, and LocalizeHelper.format runs
                        // the text through a fresh LocalizeFunc before display.
                        String whichValues = getString(ShareHelper.INSTANCE.isPlural(_currentPoints) ? R.string.value_points : R.string.value_point);
                        whichValues = LocalizeHelper.INSTANCE.strFormat(whichValues, _currentPoints);
                        _txtTextPoints.setText(LocalizeHelper.INSTANCE.format(whichValues, localizeFunc));
                    }
                }
        };
    }

    /**
     * Plain launch with no extras; the balance comes from WalletStore rather than from the intent.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }
}
