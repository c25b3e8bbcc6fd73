/*
 * Marks every in-app notification read. The background step posts the store model's first
 * notification id to the all-read endpoint, and applyChange flips all items to read in the
 * InAppNotificationStore state.
 */
package drataren.workmates.InAppNotification.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.NotificationMarkModel;

import rx.Observable;
import rx.functions.Func1;

public class MarkAllReadInAppNotificationAction extends ReadyStateAsyncActionBase<InAppNotificationStore.State,
        InAppNotificationStore.Model, Void> {
    @Override
    protected Observable<Void> backgroundExecutor(InAppNotificationStore.Model model) {
        // Only the first id is sent, wrapped in a NotificationMarkModel and serialized to JSON as
        // the POST body.
        String firstId = model.getFirstId();
        String url = WebApiUrl.getAllReadNotificationUrl();
        return NetworkHelper.rx_2.post(url, JsonHelper.serialize(new NotificationMarkModel(firstId)))
                .flatMap(new Func1<HttpResult<String>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(HttpResult<String> stringHttpResult) {
                        return null;
                    }
                });
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        // The store is resolved by class through StoreFactory.
        return StoreFactory.get(InAppNotificationStore.class);
    }

    @Override
    protected void applyChange(InAppNotificationStore.State state) {
        // applyChange takes no response value, so the local mark-all-read does not depend on what
        // the server returns.
        state.markAllRead();
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, Void value) {

    }
}
