/*
 * Paging list of notification UI models, fed by InAppNotificationUISource. The next page is
 * requested with the id of the last displayed item, and newer items with the id of the first.
 * After data changes, the list scrolls to the top if the store set isPrepend, and the flag is then
 * cleared.
 */
package drataren.workmates.InAppNotification.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.InAppNotification.action.SyncNextAppNotificationListAction;
import drataren.workmates.InAppNotification.action.SyncPreviousAppNotificationListAction;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.InAppNotification.store.InAppNotificationUISource;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.models.NotificationUIModel;

import rx.Observable;

public class InAppNotificationDataView extends PagingDataView<NotificationUIModel> {
    private final InAppNotificationUISource _inAppNotificationUISource = new InAppNotificationUISource();

    public InAppNotificationDataView(RecyclerView recyclerView, HeaderAndFooterRecyclerAdapter<NotificationUIModel, ?> adapter) {
        super(recyclerView, adapter);
    }

    @Override
    protected ActionBase onNextAction() {
        // The cast requires the adapter to be an InAppNotificationAdapter; an empty list yields
        // null, so no next-page action is made.
        NotificationUIModel lastItem = ((InAppNotificationAdapter) adapter).getLastItem();
        return lastItem == null ? null : new SyncNextAppNotificationListAction(lastItem.notification.getId());
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }

    @Override
    protected ActionBase onPreviousAction() {
        NetworkMessageHelper.isShowOffline();
        String firstId = null;
        return new SyncPreviousAppNotificationListAction(firstId);
    }

    @Override
    protected Observable<Collection<NotificationUIModel>> createDataSource() {
        return _inAppNotificationUISource.dataSource();
    }

    @Override
    protected void onDataChanged(Collection<NotificationUIModel> items) {
        // The base class handles the new items before the scroll, so that position 0 is the newest
        // row.
        super.onDataChanged(items);
        if (InAppNotificationStore.isPrepend) {
            scrollToPosition(0);
            // Resetting the flag means later updates scroll to the top only if a new prepend sets
            // it again.
            InAppNotificationStore.isPrepend = false;
        }
    }

    public void syncNewNotification() {
        // Passes the id of the newest (first) displayed item, or null when the list is empty.
        NotificationUIModel firstItem = ((InAppNotificationAdapter) adapter).getFirstItem();
        String firstId = firstItem != null ? firstItem.notification.getId() : null;
        // The action is started here directly, not returned to the paging base class.
        new SyncPreviousAppNotificationListAction(firstId).start();
    }
}
