/*
 * Paged balance list fragment for the signed-in user. It reads balances from the UI source, shows
 * only synced results, and uses the balance sync action for both the first load and the
 * previous-page load. There is no next-page action and no more-data stream.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import java.util.Collection;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;

public class TimeOffBalanceFragment extends PagingListFragment<BalanceItem, TimeOffBalanceViewHolder> {
    protected void onInitView() {
        separateLineView.setVisibility(View.GONE);
        // Top padding of 44dp, converted to pixels for the current screen density.
        setPaddingTop(UIHelper.convertDpToPx(getResources(), 44));
    }

    protected ActionBase action() {
        return new SyncBalanceAction();
    }

    /**
     * Loading earlier data reruns the same full balance sync as the first load.
     */
    protected ActionBase previousAction() {
        return new SyncBalanceAction();
    }

    protected ActionBase nextAction() {
        // Null signals there is no next-page action for balances.
        return null;
    }

    protected Observable<Collection<BalanceItem>> obsData() {
        // Same filter as the balance screen: an unsynced or missing result becomes null.
        return new TimeOffUISource().balances(AuthenticationStore.getUserId()).map(syncData -> syncData != null && syncData.isSync ? syncData.data : null);
    }

    protected Observable<Boolean> obsMore() {
        return null;
    }

    protected HeaderAndFooterRecyclerAdapter<BalanceItem, TimeOffBalanceViewHolder> getAdapter() {
        return new TimeOffBalanceAdapter();
    }

    protected void addFooter() {

    }

    protected boolean isSearch() {
        return false;
    }

    protected boolean isAction(ActionBase action, Throwable error) {
        // Any result from a SyncBalanceAction counts as this list's action, with or without an
        // error.
        return action instanceof SyncBalanceAction;
    }
}
