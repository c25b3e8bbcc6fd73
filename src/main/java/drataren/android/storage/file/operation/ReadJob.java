package drataren.android.storage.file.operation;

import drataren.android.storage.file.FileHelper;
import drataren.android.storage.file.executor.ReadExecutor;

import rx.Subscriber;

/**
 * Represents a read job
 */

public class ReadJob<R> extends Job<R> {

    /**
     * An interface handle read object from source
     */
    protected final ReadExecutor<R> readExecutor;

    /**
     * Directory of the file
     */
    protected final String directory;

    /**
     * File name
     */
    protected final String fileName;

    /**
     * The default value in case the file not exists
     */
    public final R defaultValue;


    /**
     * Creates new instance
     */
    public ReadJob(Subscriber<? super R> subscriber, String directory, String fileName, ReadExecutor<R> readExecutor, R defaultValue) {
        // The subscriber is held by Job, so ReadJob keeps only what it needs to find and read the
        // file.
        super(subscriber);

        this.directory = directory;
        this.fileName = fileName;
        this.readExecutor = readExecutor;
        this.defaultValue = defaultValue;
    }


    /**
     * Execute routine
     */
    @Override
    public R execute() throws Throwable {
        // Reading goes to FileHelper.load with this job's directory, file name and executor, and
        // its result becomes the job's value.
        return FileHelper.load(directory, fileName, readExecutor);
    }
}
