package drataren.android.utils.queueTask;

import java.io.Serializable;

import rx.Observable;

/**
 * Represents an executable task that allows periodic result responses.
 */

public abstract class TaskItem implements Serializable {

    //region Fields

    public transient boolean isExecuting;

    //endregion


    //region Abstract methods

    public abstract <T> Observable<T> execute();

    //endregion
}
