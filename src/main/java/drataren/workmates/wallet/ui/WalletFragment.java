/*
 * Shows the user's wallet point balance under a collapsing app bar and handles the spend-points
 * flow. onCreateContentView inflates the layout, styles the toolbar and switches the collapsing
 * title on scroll. setupSubscribers returns three subscriptions: an inline DataView for the
 * balance, then the list view and the has-more view held in fields. The inline DataView syncs with
 * SyncEmployeeWalletAction, observes WalletStore.walletPointSource and, on each value, updates the
 * balance text and enables or dims the spend controls. The spend listener checks connectivity,
 * opens SpendPointsActivity and shows the message that screen returns in a snackbar.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.shared.model.MoreItem;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.WalletTransactionUIModel;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.Observable;
import rx.functions.Action1;

public class WalletFragment extends HomeFragment {
    private final int PAGE_SIZE = 20;
    private TextView _txtNumberPoints;
    private TextView _txtTextPoints;
    private PagingDataView<WalletTransactionUIModel> _listDataView;
    private MoreItemsDataView<MoreItem> _hasMoreTransactionsView;
    private Button _btnSpendPoints;

    private CollapsingToolbarLayout _collapsingToolbarLayout;

    private ViewGroup _viewSpendPointContainer;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wallet_fragment, container, false);

        setHasOptionsMenu(true);
        UIHelper.setDefaultToolbarStyle((AppCompatActivity) getActivity(), (Toolbar) contentView.findViewById(R.id.toolbar),
                "", true);

        _collapsingToolbarLayout = contentView.findViewById(R.id.viewCollapsingToolbar);
        _collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        _collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.wallet_background));
        // The scrim fades in and out over 400 ms as the bar collapses, using the wallet background
        // colour.
        _collapsingToolbarLayout.setScrimAnimationDuration(400);

        AppBarLayout appBarLayout = contentView.findViewById(R.id.viewAppBarLayout);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to minus the scroll range, so the sum is zero
                // only when fully collapsed. For example, with a range of 300 the title reads
                // "Wallet" only at offset -300. At any other offset it is a single space, so no
                // title shows while the bar is expanded or mid-scroll.
                _collapsingToolbarLayout.setTitle(appBarLayout.getTotalScrollRange() + verticalOffset == 0 ? "Wallet" : " ");
            }
        });

        return contentView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The balance DataView comes first, then the list and has-more subscriptions taken from
        // the fields.
        return new SubscriptionInfo[]{
                new DataView<Integer>() {
                    // The store is looked up once for each DataView instance and then reused by
                    // createDataSource.
                    private WalletStore _walletStore = StoreFactory.get(WalletStore.class);
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncEmployeeWalletAction();
                    }

                    @Override
                    protected Observable<Integer> createDataSource() {
                        return _walletStore.walletPointSource;
                    }

                    @Override
                    protected void onDataChanging(Integer data) {
                        _txtNumberPoints.setText(String.valueOf(data));
                        // Only a balance of exactly 1 gets the singular label, so 0 reads
                        // "POINTS".
                        _txtTextPoints.setText(data==1 ? "POINT": "POINTS");
                        // A balance of zero or below disables both the container and the button
                        // and dims them to half opacity. Any positive balance restores them to
                        // full opacity.
                        _viewSpendPointContainer.setEnabled(data > 0);
                        _viewSpendPointContainer.setAlpha(data > 0 ? 1 : 0.5f);
                        _btnSpendPoints.setEnabled(data > 0);
                        _btnSpendPoints.setAlpha(data>0? 1:0.5f);
                    }
                },
                _listDataView,
                _hasMoreTransactionsView
        };
    }

    private View.OnClickListener _onSpendPointClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When offline, only the offline message is shown and SpendPointsActivity is not
            // opened.
            if (NetworkMessageHelper.isOffline()) {
                NetworkMessageHelper.showOfflineMessage();
            } else {
                // This startActivityForResult returns an Observable of the result, so the callback
                // runs when the spend screen closes.
                WalletFragment.this.startActivityForResult(SpendPointsActivity.buildIntent(WalletFragment.this.getActivity()))
                        .subscribe(new Action1<Instrumentation.ActivityResult>() {
                            @Override
                            public void call(Instrumentation.ActivityResult result) {
                                // Only an OK result that carries data produces a message. A
                                // cancelled screen, or one that returns no intent, shows nothing.
                                if (result.getResultCode() == Activity.RESULT_OK &&
                                        result.getResultData() != null) {
                                    // The message comes from the "result" extra, read as a
                                    // Serializable and cast to String.
                                    String resultMessage = (String) result.getResultData().getSerializableExtra("result");
                                    SnackBarMessage.show(WalletFragment.this.getActivity(), resultMessage, SnackBarMessage.MessageType.Notification);
                                }
                            }
                        });
            }
        }
    };
}
