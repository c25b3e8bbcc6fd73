/*
 * Fetches a list of widget integers and hands it to the setting store; unlike state-returning
 * actions, it writes through SettingStore.instance itself and returns null from applyAsyncChanged.
 */
package drataren.workmates.kotlin.setting.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.workmates.kotlin.setting.store.SettingState
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncWidgetsAction: AsyncAction<SettingState, ArrayList<Int>>() {
	override fun getStore(): StoreBase<SettingState> = SettingStore.instance

	override fun executeAsync(): Observable<ArrayList<Int>> =
			NetworkHelper.obsGet(UrlHelper.widgetUrl(),
					object: TypeToken<ArrayList<Int>>() {}.type)

	/**
	 * Every error, of any kind, is answered with ActionType.RETRY.
	 */
	override fun onError(throwable: Throwable) = ActionType.RETRY

	/**
	 * The updated list, possibly null, is passed to updateWidgets unchanged, and the given state
	 * is ignored.
	 */
	override fun applyAsyncChanged(state: SettingState?, updated: ArrayList<Int>?): SettingState? {
		SettingStore.instance.updateWidgets(updated)

		return null
	}
}
