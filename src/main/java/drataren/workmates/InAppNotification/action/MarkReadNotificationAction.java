/*
 * Marks one notification read. The id given to the constructor is sent as a PUT to its mark-read
 * URL, and applyChange marks the same id read in the InAppNotificationStore state.
 */
package drataren.workmates.InAppNotification.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class MarkReadNotificationAction extends AsyncActionBase<InAppNotificationStore.State, String> {
    /**
     * Set once in the constructor and used for both the request URL and the local state change,
     * which keeps the two in step.
     */
    private String  _notificationId;
    public MarkReadNotificationAction(String notificationId) {
        _notificationId = notificationId;
    }
    @Override
    protected Observable<String> backgroundExecutor() {
        String url = WebApiUrl.getMarkReadNotificationUrl(_notificationId);
        // The PUT carries no body; the id travels only in the URL.
        return NetworkHelper.rx_2.put(url).flatMap(new Func1<HttpResult<String>, Observable<String>>() {
            @Override
            public Observable<String> call(HttpResult<String> stringHttpResult) {
                return null;
            }
        });
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        // Looked up by class in StoreFactory, like the other notification actions.
        return StoreFactory.get(InAppNotificationStore.class);
    }


    @Override
    protected void applyChange(InAppNotificationStore.State state) {
        state.markRead(_notificationId);
    }

    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, String value) {

    }
}
