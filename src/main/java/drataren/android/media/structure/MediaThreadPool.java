package drataren.android.media.structure;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The threads that download and decode media: one per core, unbounded queue.
 */
public class MediaThreadPool {
    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES,
            1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}
