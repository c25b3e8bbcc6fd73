/*
 * Runs work either on the main thread, through a Handler bound to the main looper, or on a fixed
 * pool of one thread per processor fed by an unbounded queue. The static initializer builds both
 * once, so every caller shares the same handler and pool.
 */
package drataren.android.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {
    private static final Handler _handler;
    private static final ThreadPoolExecutor _threadPoolExecutor;
    private static final int NUMBER_OF_CORES;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    static {
        Looper mainLooper = Looper.getMainLooper();
        _handler = new Handler(mainLooper);
        NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
        // The queue is unbounded, so tasks are not rejected for lack of room; once the pool is
        // shut down, rejected tasks are dropped silently.
        RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();
        _threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, taskQueue, rejectedHandler);
    }

    public static void runUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns; on any other thread it is
        // queued and runs later.
        if (isMainThread())
            runnable.run();
        else
            _handler.post(runnable);
    }

    public static void start(Runnable runnable) {
        try {
            if (!_threadPoolExecutor.isShutdown())
                _threadPoolExecutor.execute(runnable);
        } catch (Throwable ignored) {
        }
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null here, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
