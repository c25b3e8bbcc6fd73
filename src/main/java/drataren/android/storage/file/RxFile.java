/*
 * Serialises all reads and writes on one file path through a job queue drained by a single pool
 * thread. Each subscription to an obsSave or obsLoad observable becomes a WriteJob or ReadJob
 * handed to _start, which queues it and starts a worker only when the file is idle.
 * executeRecursive picks the next job and executeJob runs it. The completion handlers then deliver
 * the result, drop finished jobs from the queue and loop back until it is empty. Runs of
 * consecutive writes collapse to the newest, and runs of consecutive reads share one result.
 */
package drataren.android.storage.file;

import android.os.Process;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import drataren.android.storage.file.executor.DeserializeReadExecutor;
import drataren.android.storage.file.executor.ReadExecutor;
import drataren.android.storage.file.executor.SerializeWriteExecutor;
import drataren.android.storage.file.executor.StreamWriteExecutor;
import drataren.android.storage.file.executor.TextReadExecutor;
import drataren.android.storage.file.executor.TextWriteExecutor;
import drataren.android.storage.file.executor.WriteExecutor;
import drataren.android.storage.file.operation.Job;
import drataren.android.storage.file.operation.ReadJob;
import drataren.android.storage.file.operation.WriteJob;

import rx.Observable;
import rx.Subscriber;

public class RxFile {
    protected final String directory;
    protected final String fileName;
    /**
     * Job being executed, or null once the worker finds the queue empty; guarded by lock like
     * allJobs.
     */
    protected Job currentJob;
    /**
     * Pending jobs in arrival order; a job, including the running one, stays here until a
     * completion handler removes it.
     */
    protected List<Job> allJobs = new ArrayList<>();
    protected Object lock = new Object();

    public RxFile(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    //=====================================================================================//
    //                                 Save method                                         //
    //=====================================================================================//
    public Observable<File> obsSave(final Object data) {
        return obsSave(data, new SerializeWriteExecutor());
    }

    public Observable<File> obsSave(final String data) {
        return obsSave(data, new TextWriteExecutor());
    }

    public Observable<File> obsSave(final InputStream data) {
        return obsSave(data, new StreamWriteExecutor());
    }

    public <T> Observable<File> obsSave(final T data, final WriteExecutor<T> writeExecutor) {
        // Nothing is queued until subscription, and each subscriber queues its own job.
        return Observable.create(
                new Observable.OnSubscribe<File>() {
                    @Override
                    public void call(Subscriber<? super File> subscriber) {
                        _start(new WriteJob<>(subscriber, directory, fileName, data, writeExecutor));
                    }
                });
    }

    //=====================================================================================//
    //                                 Load method                                         //
    //=====================================================================================//
    public Observable<String> obsLoad(final String defaultValue) {
        return obsLoad(defaultValue, new TextReadExecutor());
    }

    public <T> Observable<T> obsLoad() {
        return obsLoad((T) null);
    }

    public <T> Observable<T> obsLoad(final T defaultValue) {
        return obsLoad(defaultValue, new DeserializeReadExecutor());
    }

    public <T> Observable<T> obsLoad(final T defaultValue, final ReadExecutor readExecutor) {
        return Observable.create(
                new Observable.OnSubscribe<T>() {
                    @Override
                    public void call(Subscriber<? super T> subscriber) {
                        _start(new ReadJob<T>(subscriber, directory, fileName, readExecutor, defaultValue));
                    }
                });
    }

    //=====================================================================================//
    //                                    Control                                          //
    //=====================================================================================//
    @Override
    public boolean equals(Object obj) {
        RxFile rxFile = obj instanceof RxFile ? (RxFile) obj : null;
        return rxFile != null && directory.equals(rxFile.directory) && fileName.equals(rxFile.fileName);
    }

    @Override
    public int hashCode() {
        return (directory + "|" + fileName).hashCode();
    }

    private void _start(final Job job) {
        boolean isStart = false;
        synchronized (lock) {
            // Only a caller that finds no queued and no running job launches a worker; later jobs
            // are picked up by that worker's loop.
            isStart = allJobs.size() == 0 && currentJob == null;
            allJobs.add(job);
            // A newer write arriving while a write runs flags the running write's cancellation, so
            // the newest data wins.
            if (job instanceof WriteJob && currentJob instanceof WriteJob) {
                int maxIndex = allJobs.size() - 1;
                for (int i = maxIndex; i >= 0 && allJobs.get(i) instanceof WriteJob; i--) {
                    ((WriteJob) currentJob).cancellation.isCancel = true;
                }
            }
        }
        if (isStart) {
            FileThreadPool.start(new Runnable() {
                @Override
                public void run() {
                    // The worker drops to background priority before draining the queue.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    executeRecursive();
                }
            });
        }
    }

    protected void executeRecursive() {
        synchronized (lock) {
            if (allJobs.size() == 0) {
                currentJob = null;
                return;
            }
            // For a leading run of writes only the last one is executed, e.g. queue [W1, W2, R]
            // runs W2, and W1 is later completed with W2's result.
            currentJob = allJobs.get(0);
            if (currentJob instanceof WriteJob) {
                for (int i = 0; i < allJobs.size(); i++) {
                    Job job = allJobs.get(i);
                    if (!(job instanceof WriteJob))
                        break;
                    currentJob = job;
                }
            }
        }
        // Runs outside the lock so new jobs can be queued meanwhile.
        executeJob(currentJob);
    }

    protected void executeJob(Job job) {
        boolean isWrite = job instanceof WriteJob;
        try {
            Object response = job.execute();
            if (isWrite) {
                onWriteCompleted((WriteJob) job, true, response);
            } else {
                onReadCompleted(true, response);
            }
        } catch (Throwable throwable) {
            if (isWrite) {
                onWriteCompleted((WriteJob) job, false, throwable);
            } else {
                onReadCompleted(false, throwable);
            }
        }
    }

    protected <T> void onWriteCompleted(WriteJob job, boolean isSuccess, T response) {
        List<Job> completedJobs = new ArrayList<>();
        // A cancelled write removes nothing, so the next pass re-selects from the same head: [W1
        // cancelled, W2] runs W2 and then completes both.
        if (!job.cancellation.isCancel) {
            synchronized (lock) {
                boolean isFound = false;
                // Removes from the head up to and including the executed job, covering the older
                // writes it superseded.
                while (allJobs.size() > 0 && !isFound) {
                    isFound = job.equals(allJobs.get(0));
                    Job completedJob = allJobs.remove(0);
                    completedJobs.add(completedJob);
                }
            }
        }

        for (Job completedJob : completedJobs) {
            // On failure subscribers get onCompleted without a value; the error only goes to the
            // log.
            if (isSuccess) {
                completedJob.subscriber.onNext(response);
            } else {
                ((Throwable) response).printStackTrace();
            }
            completedJob.subscriber.onCompleted();
        }
        // Each completion loops back on the same thread, so the worker keeps draining until the
        // queue is empty.
        executeRecursive();
    }


    protected <T> void onReadCompleted(boolean isSuccess, T response) {
        List<ReadJob> completedJobs = new ArrayList<>();
        synchronized (lock) {
            // Every read at the head shares the one executed result, since no write sits between
            // them.
            while (!allJobs.isEmpty() && allJobs.get(0) instanceof ReadJob) {
                Job firstJob = allJobs.remove(0);
                completedJobs.add((ReadJob) firstJob);
            }
        }
        for (ReadJob completedJob : completedJobs) {
            if (!isSuccess) {
                ((Throwable) response).printStackTrace();
            }
            // A failed or null read falls back to each job's own default value.
            T next = isSuccess && response != null ? response : (T) completedJob.defaultValue;
            completedJob.subscriber.onNext(next);
            completedJob.subscriber.onCompleted();
        }
        executeRecursive();
    }
}
