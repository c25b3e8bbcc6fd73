/*
 * Synchronous action that resets SettingStore state through clearState. It takes no arguments, so
 * every dispatch clears the same store instance.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;

public class ClearSettingAction extends ActionBase<SettingStore.State>
{

    @Override
    protected StoreBase<SettingStore.State> getStore()
    {
        return SettingStore.instance;
    }


    @Override
    protected void applyChange(SettingStore.State state)
    {
        state.clearState();
    }
}
