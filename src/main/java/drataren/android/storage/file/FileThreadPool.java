/*
 * Runs file jobs on a shared, bounded pool sized from the processor count, falling back to a fresh
 * thread when the pool rejects a task, and builds relative paths from parts.
 */
package drataren.android.storage.file;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileThreadPool {
    /**
     * Threads above the core count exit after one idle second.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    private static final ThreadPoolExecutor _threadPool;

    static {
        // With 4 cores this gives 5 core threads, at most 16 threads and a queue of 64. Extra
        // threads start only when the queue is full, and tasks beyond that get a thread of their own.
        int corePoolSize = NUMBER_OF_CORES + 1;
        int maximumPoolSize = NUMBER_OF_CORES * 4;
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(64);
        // Rejected tasks still run, on a thread outside the pool, so execute does not throw when
        // the queue is full.
        RejectedExecutionHandler poolExecutorHandler = (task, executor) -> new Thread(task).start();
        _threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, workQueue, poolExecutorHandler);
    }

    public static void start(Runnable task) {
        _threadPool.execute(task);
    }

    /**
     * Trims each part and strips its leading separators before joining, so ("a", " /b ") yields
     * a/b on a slash platform; trailing separators stay.
     */
    static String buildFilePath(String... arr) {
        StringBuilder fullFilePath = new StringBuilder();
        for (String path : arr) {
            path = path.trim();
            while (path.length() > 0 && path.charAt(0) == File.separatorChar) {
                path = path.substring(1);
            }
            if (fullFilePath.length() > 0)
                fullFilePath.append(File.separatorChar);
            fullFilePath.append(path);
        }
        return fullFilePath.toString();
    }
}
