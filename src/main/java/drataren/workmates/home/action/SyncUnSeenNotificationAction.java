/*
 * Refreshes the unseen notification count. It fetches the notification report and writes only its
 * unseenCount into InAppNotificationStore rather than HomeStore.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.NotificationReportModel;

import rx.Observable;

public class SyncUnSeenNotificationAction extends AsyncActionBase<InAppNotificationStore.State, Integer> {

    @Override
    protected Observable<Integer> backgroundExecutor() {
        // A new NotificationReportModel is passed as the third argument. map keeps only
        // unseenCount, so the action's result type is Integer.
        return NetworkHelper.rx_2.get(NotificationReportModel.class, WebApiUrl.getNotificationReportUrl(), new NotificationReportModel())
                .map(model -> model.unseenCount);
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, Integer model) {
        // The store receives the number exactly as the report gave it.
        state.updateUnseenCount(model);
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }
}
