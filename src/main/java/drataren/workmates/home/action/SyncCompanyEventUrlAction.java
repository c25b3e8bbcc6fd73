/*
 * Fetches a CompanyEventModel from the create-company-event endpoint and stores it with
 * updateCompanyEventModel. Unlike the list syncs, it sets no loading flag and does not override
 * onError.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.model.CompanyEventModel;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncCompanyEventUrlAction extends AsyncActionBase<HomeStore.State, CompanyEventModel> {

    @Override
    protected Observable<CompanyEventModel> backgroundExecutor() {
        // Here the third argument is null, whereas the list syncs pass an empty list.
        return NetworkHelper.rx_2.get(CompanyEventModel.class, WebApiUrl.getCreateCompanyEventUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, CompanyEventModel model) {
        state.updateCompanyEventModel(model);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }
}
