package drataren.workmates.kotlin.share.model

/**
 * Model store rating state
 */
class RatingModel (
    /**
     * time we store this model
     */
    val lastActTime: Long,
    /**
     * last action select
     */
    val lastActCount: Int,
    /**
     * total action select in lastActTime
     */
    val actCount: Int
)
