/*
 * Organization entity keyed by String, holding a title and two flags.
 */
package drataren.workmates.kotlin.org.model

import drataren.android.framework.database.store.EntityBase

class Organization : EntityBase<String>() {

    var title: String? = null

    var isActive: Boolean = false

    var isBuiltIn: Boolean = false
}
