package drataren.workmates.InAppNotification.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.Notification;

import rx.Observable;

/**
 * Abstract base for fetching a page of notifications. Subclasses supply only the URL, the
 * background step GETs a PagingResult of Notification, and the result is merged into the
 * InAppNotificationStore state. The success path and onError both clear the loading flag by
 * starting an UpdateLoadingAction.
 */
public abstract class SyncInAppNotificationListAction extends AsyncActionBase<InAppNotificationStore.State, PagingResult<Notification>> {

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, PagingResult<Notification> paging) {
        new UpdateLoadingAction(false).start();

        // A null page leaves the list and the more-items flag unchanged.
        if (paging != null) {
            state.addNotifications(paging.items, false);
            state.setHasMoreItems(paging.itemsLeft);
        }
    }

    @Override
    protected Observable<PagingResult<Notification>> backgroundExecutor() {
        // TypeToken keeps the generic PagingResult<Notification> type, which erasure would
        // otherwise drop, so the JSON can be parsed into it.
        Type typeOfSrc = new TypeToken<PagingResult<Notification>>() {}.getType();
        return NetworkHelper.rx_2.get(typeOfSrc, getUrl(), new PagingResult<>());
    }

    protected abstract String getUrl();

    @Override
    protected ErrorDecision onError(Throwable error, int retry) {
        new UpdateLoadingAction(false).start();
        return super.onError(error, retry);
    }
}
