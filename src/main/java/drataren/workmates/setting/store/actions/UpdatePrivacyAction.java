/*
 * Synchronous action that calls acceptPrivacy with false on the setting store state; it takes no
 * arguments, so every dispatch passes false.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;

public class UpdatePrivacyAction extends ActionBase<SettingStore.State> 
{
	@Override
	protected StoreBase<SettingStore.State> getStore() 
	{
		return SettingStore.instance;
	}

	@Override
	protected void applyChange(SettingStore.State state) 
	{
		state.acceptPrivacy(false);
	}
}
