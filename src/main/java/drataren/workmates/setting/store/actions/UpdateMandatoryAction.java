/*
 * Synchronous action that records whether the setting is mandatory in the setting store state; it
 * has no background step.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;

public class UpdateMandatoryAction extends ActionBase<SettingStore.State>
{
	/**
	 * Fixed at construction and passed unchanged to the state.
	 */
	private boolean _isMandatory;

    public UpdateMandatoryAction(boolean isMandatory)
    {
    	_isMandatory = isMandatory;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        // Looks the store up through StoreFactory by class rather than through the static
        // SettingStore.instance field.
        return StoreFactory.get(SettingStore.class);
    }

    @Override
    protected void applyChange(SettingStore.State state) {
        state.updateMandatory(_isMandatory);
    }
}
