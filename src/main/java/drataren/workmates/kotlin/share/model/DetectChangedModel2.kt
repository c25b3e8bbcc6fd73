/*
 * Open pair of nullable values m1 and m2, both defaulting to null.
 */
package drataren.workmates.kotlin.share.model

open class DetectChangedModel2<T1, T2>(
    val m1: T1? = null,
    val m2: T2? = null
)
