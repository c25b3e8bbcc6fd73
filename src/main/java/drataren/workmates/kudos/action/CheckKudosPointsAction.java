/*
 * Async action that asks the web API how many kudos points a given employee can receive and stores
 * the answer in the kudos state. backgroundExecutor builds the query URL, issues a GET and maps
 * the response to a single string. applyChangeOnBackground then writes that string to the state.
 */
package drataren.workmates.kudos.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import org.json.JSONObject;

import rx.Observable;

@SuppressWarnings("unchecked")
public class CheckKudosPointsAction extends AsyncActionBase<KudosStore.State, String>{
    protected final String employeeId;

    public CheckKudosPointsAction(String employeeId) {
        this.employeeId = employeeId;
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected Observable<String> backgroundExecutor() {
        // The employee id is appended as the receivingEmployeeId query parameter.
        String url = WebApiUrl.getPointsUrl() + "?receivingEmployeeId=" + this.employeeId;
        return NetworkHelper.rx_2.get(url)
                .map(httpResult -> {
                    // On success the "points" field is read as a string; if the body is not JSON
                    // or has no such field, the value becomes null.
                    if (httpResult.isSuccess()) {
                        String item;
                        try {
                            JSONObject json_employee = new JSONObject(httpResult.data);
                            item = json_employee.getString("points");
                        } catch (Exception ex) {
                            item = null;
                        }

                        return item;
                    }
                    // On failure the error text from the response's ErrorModel goes down the same
                    // String channel, so the state may receive an error message in place of
                    // points.
                    return JsonHelper.deSerialize(ErrorModel.class, httpResult.data,
                            new ErrorModel()).error;
                });
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, String points) {
        // Runs off the main thread with whatever string the map step produced: points, null or
        // error text.
        state.updateCheckKudosPoints(points);
    }
}
