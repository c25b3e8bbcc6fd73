package drataren.android.framework.queue

import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.ThreadHelper

/**
 * Runs queued tasks one at a time, each on a background thread.
 */
class SequenceQueue {

    private val lock = Any()
    private val tasks: ArrayList<Runnable> = ArrayList()

    fun add(runnable: Runnable) {
        var task: Runnable?
        synchronized(lock) {
            // Queued at once, so tasks run in the order add was called.
            tasks.add(runnable)
            // Only the first task added to an empty queue starts here; later ones wait for the
            // running task's removal.
            task = next(true)
        }
        ThreadHelper.runBackground { execute(task) }
    }

    private fun remove(runnable: Runnable?) {
        var task: Runnable?
        synchronized(lock) {
            tasks.remove(runnable)
            task = next()
        }
        execute(task)
    }

    private fun execute(runnable: Runnable?) {
        // Null means the queue is empty or another task is already running.
        if (runnable == null) {
            return
        }
        try {
            runnable.run()
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            // Removal dequeues this task and then starts the new head of the queue.
            ThreadHelper.runBackground { remove(runnable) }
        }
    }

    // When adding, a task is only started if it is the only one queued
    private fun next(isAdd: Boolean = false): Runnable? {
        return when (tasks.isEmpty()) {
            true -> null
            false -> when (isAdd) {
                true -> if (tasks.size > 1) null else tasks[0]
                false -> tasks[0]
            }
        }
    }
}
