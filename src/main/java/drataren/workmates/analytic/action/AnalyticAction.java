/*
 * Sends one analytics event, a category taken from an AnalyticType plus an action string, to the
 * monitoring-metric endpoint as JSON on the background path and reports whether the post
 * succeeded. It works against AnalyticStore but leaves that store's state untouched. An
 * unknown-host error yields PAUSE, and every other error yields COMPLETE.
 */
package drataren.workmates.analytic.action;

import java.io.Serializable;
import java.net.UnknownHostException;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.model.AnalyticItem;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.analytic.store.AnalyticStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class AnalyticAction extends AsyncActionBase<AnalyticStore.State, Boolean> implements Serializable {

    private final AnalyticItem _item;

    public AnalyticAction(AnalyticType type, String action) {
        // The category is the type's label from toString, so AnalyticType.Share is sent as
        // "ShareWF" rather than "Share".
        _item = new AnalyticItem(type.toString(), action);
    }

    @Override
    protected StoreBase<AnalyticStore.State> getStore() {
        return StoreFactory.get(AnalyticStore.class);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rx_2
            .post(WebApiUrl.getMonitoringMetricUrl(), JsonHelper.serialize(_item))
            .map(result -> result.isSuccess());
    }

    @Override
    protected void applyChangeOnBackground(AnalyticStore.State state, Boolean result) {
    }

    @Override
    protected ErrorDecision onError(Throwable error, int requestCount) {
        if (error instanceof UnknownHostException) {
            return ErrorDecision.PAUSE;
        }

        return ErrorDecision.COMPLETE;
    }
}
