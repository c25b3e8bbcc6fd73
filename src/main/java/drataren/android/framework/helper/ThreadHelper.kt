/*
 * Runs tasks either on the Android main thread, through a Handler bound to the main looper, or on
 * a shared pool of low-priority background threads. Both executors are built once, when the object
 * is first used, and every caller shares them.
 */
package drataren.android.framework.helper

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Provide convenience methods to bridge between main and background thread.
 * It helps to avoid UI hang whenever your code perform long time operations.
 */
object ThreadHelper {
    private val KEEP_ALIVE_TIME = 1L
    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    /**
     * Core and maximum sizes are equal, so the pool holds a fixed twice-the-core-count threads,
     * e.g. 8 threads on 4 cores.
     */
    private val CORE_POOL_SIZE = NUMBER_OF_CORES * 2
    private val MAX_POOL_SIZE = NUMBER_OF_CORES * 2
    private val TIME_UNIT = TimeUnit.SECONDS
    private val mainThreadExecutor: Handler
    private val backgroundThreadExecutor: ThreadPoolExecutor
    private val BACKGROUND_PRIORITY_FACTORY = ThreadFactory { runnable ->
        val thread = Thread(runnable)
        thread.priority = Thread.MIN_PRIORITY
        thread
    }

    init {
        mainThreadExecutor = Handler(Looper.getMainLooper())
        // The unbounded queue holds extra tasks until a thread is free instead of rejecting them;
        // DiscardPolicy silently drops any task the pool still rejects.
        val blockingQueue = LinkedBlockingQueue<Runnable>()
        val handler = ThreadPoolExecutor.DiscardPolicy()
        backgroundThreadExecutor = ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME,
            TIME_UNIT,
            blockingQueue,
            BACKGROUND_PRIORITY_FACTORY,
            handler)
    }

    fun runMain(runnable: Runnable) {
        mainThreadExecutor.post(runnable)
    }

    fun runMainDelayed(runnable: Runnable, milliseconds: Long) {
        mainThreadExecutor.postDelayed(runnable, milliseconds)
    }

    fun runBackground(runnable: Runnable) {
        try {
            if (!backgroundThreadExecutor.isShutdown) {
                backgroundThreadExecutor.execute(runnable)
            }
        } catch (e: Throwable) {
            // Failures from execute are logged rather than thrown to the caller.
            LogHelper.error(e)
        }
    }
}
