/*
 * Fetches inbox settings through InboxApp.get and stores the resulting InboxSettingModel in
 * SettingStore state via updateInboxSetting.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.setting.models.InboxSettingModel;
import drataren.workmates.setting.store.SettingStore;

import rx.Observable;

public class SyncInboxSettingAction extends AsyncActionBase<SettingStore.State, InboxSettingModel>
{
    @Override
    protected Observable<InboxSettingModel> backgroundExecutor()
    {
        // The InboxApp.get call sits inside Observable.create, so it runs only on subscription.
        // Its cast result is emitted as is, then the stream completes.
        return Observable.create(subscriber -> {
            InboxSettingModel result = (InboxSettingModel) InboxApp.get(InboxApp.getSettingUrl(), InboxSettingModel.class, null);
            subscriber.onNext(result);
            subscriber.onCompleted();
        });
    }


    @Override
    protected void applyChangeOnBackground(SettingStore.State state, InboxSettingModel result)
    {
        state.updateInboxSetting(result);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }
}
