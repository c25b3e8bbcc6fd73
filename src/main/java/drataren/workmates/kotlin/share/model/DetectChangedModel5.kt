/*
 * Final holder of five values m1 to m5 with no defaults.
 */
package drataren.workmates.kotlin.share.model

class DetectChangedModel5<T1, T2, T3, T4, T5>(
    val m1: T1,
    val m2: T2,
    val m3: T3,
    val m4: T4,
    val m5: T5
)
