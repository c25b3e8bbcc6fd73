/*
 * Holds the recruit data as JSON-backed state, and each update produces a new instance.
 */
package drataren.workmates.kotlin.recruit.store

import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.recruit.model.JobStatus

class RecruitState: IJsonState {
	var jobStatuses: ArrayList<JobStatus> = ArrayList()

	private fun cloneState(): RecruitState {
		val newState = RecruitState()
		newState.jobStatuses = jobStatuses

		return newState
	}

	/**
	 * A null list returns this same state; otherwise a new state holds its own copy of the list.
	 */
	fun updateJobStatuses(list: List<JobStatus>?): RecruitState {
		if (list == null)
			return this

		val newState = cloneState()
		newState.jobStatuses = ArrayList(list)
		return newState
	}
}
