/*
 * Stores one category as a string-keyed entity, with its name, icon, color, privacy setting,
 * timestamps and whether it has sub-items.
 */
package drataren.workmates.kotlin.page.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase

class CategoryItem : EntityBase<String>() {
    var isEveryOne = false
    var icon: CatIconType? = null
    var name: String? = null
    var createdOn: Date? = null
    var updatedOn: Date? = null
    var color: String? = null
    var privacyType: String? = null
    var hasSubItem = false
}
