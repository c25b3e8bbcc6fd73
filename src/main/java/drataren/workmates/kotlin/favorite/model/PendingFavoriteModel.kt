/*
 * Serializable record of an id, an add-or-remove flag and a string list.
 */
package drataren.workmates.kotlin.favorite.model

import java.io.Serializable

class PendingFavoriteModel(val id: String, val isAdd: Boolean, val list: List<String>) : Serializable
