/*
 * Action that GETs the core HR presence endpoint, run under OnlineRetryAction. The response is
 * deserialized into CoreHrPresentAPIModel and handed unchanged to SettingStore state through
 * updateCoreHrPresentModel.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.stores.StoreBase;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.store.OnlineRetryAction;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncCoreHrPresentModel extends OnlineRetryAction<SettingStore.State, CoreHrPresentAPIModel>
{
    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }

    @Override
    protected Observable<CoreHrPresentAPIModel> backgroundExecutor()
    {
        String url = WebApiUrl.getCheckCoreHrPresentUrl();
        // A freshly constructed model is passed as the GET's default value, in contrast to the
        // null default used by the other GETs in these actions.
        CoreHrPresentAPIModel defaultVal = new CoreHrPresentAPIModel();
        return NetworkHelper.rx_2.get(CoreHrPresentAPIModel.class, url, defaultVal);
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, CoreHrPresentAPIModel result)
    {
        state.updateCoreHrPresentModel(result);
    }
}
