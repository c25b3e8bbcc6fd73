/*
 * An Action3 that also reports when it is finished and can be removed.
 */
package drataren.android.common.infrastructure.lifeCycle;

import rx.functions.Action3;

public interface ResultCallback<T1, T2, T3> extends Action3<T1, T2, T3>{
    boolean isFinishCallback();
}
