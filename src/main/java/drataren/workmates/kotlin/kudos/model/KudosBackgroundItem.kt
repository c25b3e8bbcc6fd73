/*
 * Holds one kudos background's text colour, overlay colour and crop parameters, keyed by id.
 */
package drataren.workmates.kotlin.kudos.model

import drataren.android.framework.database.store.EntityBase

class KudosBackgroundItem : EntityBase<String?>() {
    var textColor: String? = null
    var overlayColor: String? = null
    var cropParameters: String? = null
}
