/*
 * Pairs a nullable employee id with a nullable position id.
 */
package drataren.workmates.kotlin.feed.model

class SuggestPromotionModel {
    var employeeId: String? = null
    var positionId: String? = null
}
