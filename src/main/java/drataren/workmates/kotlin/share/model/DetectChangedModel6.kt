/*
 * Bundles six optional values of independent generic types, each defaulting to null.
 */
package drataren.workmates.kotlin.share.model

class DetectChangedModel6<T1, T2, T3, T4, T5, T6>(val m1: T1? = null, val m2: T2? = null, val m3: T3? = null, val m4: T4? = null, val m5: T5? = null, val m6: T6? = null)
