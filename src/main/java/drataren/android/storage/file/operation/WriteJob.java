package drataren.android.storage.file.operation;

import java.io.File;

import drataren.android.storage.file.Cancellation;
import drataren.android.storage.file.FileHelper;
import drataren.android.storage.file.executor.WriteExecutor;

import rx.Subscriber;

/**
 * Represents a writing job
 */

public class WriteJob<T> extends Job<File> {

    /**
     * An interface handle writing object to source
     */
    protected final WriteExecutor<T> writeHandler;

    /**
     * Directory for saving file
     */
    protected final String directory;

    /**
     * File name
     */
    protected final String fileName;

    /**
     * Input argument
     */
    protected final T argument;

    /**
     * The cancellation
     */
    public final Cancellation cancellation;


    /**
     * Creates new instance
     */
    public WriteJob(Subscriber<? super File> subscriber, String directory, String fileName, T argument, WriteExecutor<T> writeHandler) {
        super(subscriber);

        this.directory = directory;
        this.fileName = fileName;
        this.argument = argument;
        this.writeHandler = writeHandler;

        // Each job creates its own Cancellation instead of taking one in, so cancelling one write
        // cannot reach another job.
        cancellation = new Cancellation();
    }

    /**
     * Execute routine
     */
    @Override
    public File execute() throws Throwable {
        // The public cancellation field is the same instance handed to save, so callers holding
        // the job can use it during the write.
        return FileHelper.save(directory, fileName, argument, writeHandler, cancellation);
    }
}
