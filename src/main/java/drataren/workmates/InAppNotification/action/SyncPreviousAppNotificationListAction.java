/*
 * Loads the first page, or the items around an anchor, and starts a MarkSeenNotificationAction
 * once a page arrives. It replaces the base result handling: no anchor replaces the whole list,
 * and an anchor adds the page with the flag set.
 */
package drataren.workmates.InAppNotification.action;

import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.social.models.Notification;

import rx.Observable;

public class SyncPreviousAppNotificationListAction extends SyncInAppNotificationListAction {

    private final String _anchorId;
    private final boolean _isNewer;

    public SyncPreviousAppNotificationListAction(String anchorId) {
        _anchorId = anchorId;
        // True exactly when an anchor is given, so a null anchor requests the first page with
        // false.
        _isNewer = anchorId != null;
    }

    @Override
    protected Observable<PagingResult<Notification>> backgroundExecutor() {
        // Loading turns on before the request is built; the result handler turns it off.
        new UpdateLoadingAction(true).start();
        return super.backgroundExecutor();
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, PagingResult<Notification> paging) {
        new UpdateLoadingAction(false).start();

        if (paging != null) {
            if (_anchorId == null) {
                //first time sync
                state.setNotifications(paging.items);
                state.setHasMoreItems(paging.itemsLeft);
            } else {
                state.addNotifications(paging.items, _isNewer);
            }

            new MarkSeenNotificationAction().start();
        }
    }

    @Override
    protected String getUrl() {
        return WebApiUrl.getAllNotification(_anchorId, _isNewer);
    }
}
