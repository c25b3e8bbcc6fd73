package drataren.android.storage.file.operation;

import rx.Subscriber;

/**
 * Represents a job to do
 */

public abstract class Job<R> {

    /**
     * The callback when the job is completed or error
     */
    public final Subscriber<? super R> subscriber;


    /**
     * Execute routine
     */
    public abstract R execute() throws Throwable;


    /**
     * Creates new instance
     */
    public Job(Subscriber<? super R> subscriber) {
        // Final, so the job reports its result or error to one subscriber for its whole life.
        this.subscriber = subscriber;
    }
}
