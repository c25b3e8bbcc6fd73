/*
 * Tells the JSON store how to create an empty recruit state and which class to parse.
 */
package drataren.workmates.kotlin.recruit.store

import drataren.android.framework.database.store.JsonStore

class RecruitStore: JsonStore<RecruitState>() {
	override fun newState(): RecruitState = RecruitState()

	override fun jsonClass(): Class<RecruitState> = RecruitState::class.java
}
