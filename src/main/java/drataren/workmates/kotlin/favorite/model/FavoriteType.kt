/*
 * Lists the favorite categories; CHANNEL selects FavoriteActivity's starting tab.
 */
package drataren.workmates.kotlin.favorite.model

enum class FavoriteType {EMPLOYEE, POST, CHANNEL}
