/*
 * Declares an empty entity type keyed by a String identifier.
 */
package drataren.workmates.kotlin.favorite.model

import drataren.android.framework.database.store.EntityBase

class FavoriteItem : EntityBase<String>() {

}
