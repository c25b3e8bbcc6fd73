/*
 * Marks notifications seen and refreshes the unseen count. The background step posts the model's
 * first notification id to the mark-seen endpoint, then fetches the notification report once that
 * response arrives and emits its unseenCount. applyChange sets the unseen count in the
 * InAppNotificationStore state to 0.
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
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.NotificationMarkModel;
import drataren.workmates.social.models.NotificationReportModel;

import rx.Observable;
import rx.functions.Func1;

public class MarkSeenNotificationAction extends ReadyStateAsyncActionBase<InAppNotificationStore.State,
        InAppNotificationStore.Model, Integer> {
    @Override
    protected Observable<Integer> backgroundExecutor(InAppNotificationStore.Model model) {
        String firstId = model.getFirstId();
        // With no first id there is nothing to mark, so no request is built.
        if (StringHelper.isEmpty(firstId))
            return null;

        String url = WebApiUrl.getMarkSeenNotificationUrl();
        return NetworkHelper.rx_2.post(url, JsonHelper.serialize(new NotificationMarkModel(firstId)))
                .flatMap(new Func1<HttpResult<String>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(HttpResult<String> stringHttpResult) {
                        return NetworkHelper.rx_2.get(NotificationReportModel.class, WebApiUrl.getNotificationReportUrl(), new NotificationReportModel())
                                .map(new Func1<NotificationReportModel, Integer>() {
                                    @Override
                                    public Integer call(NotificationReportModel notificationReportModel) {
                                        // Only the report's unseenCount field becomes the action's
                                        // result: a report with unseenCount 3 emits 3.
                                        return notificationReportModel.unseenCount;
                                    }
                                });
                    }
                });

    }

    @Override
    protected void applyChange(InAppNotificationStore.State state) {
        // Zero is written locally whatever count the server reports.
        state.updateUnseenCount(0);
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }


    @Override
    protected void applyChangeOnBackground(InAppNotificationStore.State state, Integer unseenCount) {

    }
}
