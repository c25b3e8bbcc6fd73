/*
 * Exposes the recruit store's state stream, or null when the factory returns no store.
 */
package drataren.workmates.kotlin.recruit.store

import io.reactivex.Observable
import drataren.android.framework.database.store.StoreFactory

object RecruitHelper {
	fun getObsState(): Observable<RecruitState>? =
			StoreFactory.getStore(RecruitStore::class.java)?.obsState()
}
