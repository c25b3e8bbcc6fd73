/*
 * String-keyed entity linking a group, an author and a new hire; createdOn defaults to creation
 * time.
 */
package drataren.workmates.kotlin.feed.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase

class BundleItem : EntityBase<String>() {
    var createdOn: Date = Date()
    var groupId: String? = null
    var authorId: String? = null
    var newHireId: String? = null
}
