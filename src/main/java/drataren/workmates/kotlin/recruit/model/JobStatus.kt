package drataren.workmates.kotlin.recruit.model

import drataren.android.framework.database.store.EntityBase

/**
 * A recruiting job status from job/statuses, keyed by its String id.
 */
class JobStatus : EntityBase<String>() {
    var name: String? = null
}
