/*
 * Fetches an employee's kudos from the kudos receiver endpoint and adds the returned kudos and
 * total count to KudosStore under that employee id.
 */
package drataren.workmates.kudos.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.models.KudosModel;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class SyncKudosAction extends AsyncActionBase<KudosStore.State, KudosModel> {
    private String employeeId;

    public SyncKudosAction(String employeeId) {
        this.employeeId = employeeId;
    }

    @Override
    protected Observable<KudosModel> backgroundExecutor() {
        // The request is made only for a non-empty employee id when the tenant settings allow
        // posts. Otherwise null is returned.
        return !StringHelper.isEmpty(employeeId) && SettingHelper.showPost(SettingStore.instance.getSettingsModel().tenant) ?
                NetworkHelper.rx.get(KudosModel.class, WebApiUrl.getKudosReceiverUrl(employeeId), null) : null;
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, KudosModel model) {
        // A null model leaves the store unchanged.
        if (model != null) {
            state.addKudos(employeeId, model.kudos, model.totalCount);
        }
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }
}
