/*
 * Home-screen wallet widget built on DataView. The points stream comes from the wallet store and
 * each value is bound to the widget. A sync is requested by starting the employee-wallet action.
 */
package drataren.workmates.home.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.home.ui.WalletWidgetView;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.Observable;

public class WalletDataView extends DataView<Integer>
{
    private final WalletWidgetView _walletWidget;
    /**
     * Looked up once when the object is created, before the constructor body runs.
     */
    private final WalletStore _walletStore = StoreFactory.get(WalletStore.class);

    public WalletDataView(ViewGroup rootView)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(rootView.getContext());
        View walletView = layoutInflater.inflate(R.layout.view_wallet_widget_home, rootView);
        // With a root passed, the inflater returns rootView, so this lookup searches the whole
        // parent.
        _walletWidget = walletView.findViewById(R.id.walletWidget);
    }

    @Override
    protected ActionBase onSyncData()
    {
        syncData();
        // Returns no action; syncData starts the wallet sync itself.
        return null;
    }

    @Override
    protected Observable<Integer> createDataSource()
    {
        // Hands out the store's own stream field, not a new stream.
        return _walletStore.walletPointSource;
    }

    @Override
    protected void onDataChanging(Integer data)
    {
        // A null points value is shown as 0.
        _walletWidget.bindData(data == null ? 0 : data);
    }

    public void syncData()
    {
        new SyncEmployeeWalletAction().start();
    }
}
