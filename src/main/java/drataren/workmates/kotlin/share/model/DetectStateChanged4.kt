/*
 * Groups four non-null values whose types must each implement IChanged, fixed at construction.
 */
package drataren.workmates.kotlin.share.model

import drataren.android.framework.database.store.IChanged

class DetectStateChanged4<T1, T2, T3, T4>(
    val m1: T1,
    val m2: T2,
    val m3: T3,
    val m4: T4
) where T1 : IChanged, T2 : IChanged, T3 : IChanged, T4 : IChanged
