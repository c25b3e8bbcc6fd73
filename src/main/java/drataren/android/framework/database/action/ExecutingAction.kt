package drataren.android.framework.database.action

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import drataren.android.framework.database.Dispatcher

/**
 * sequenceIds lists the ids this action waits for. It shrinks through executeNext.
 */
class ExecutingAction(val id: Long, val action: AsyncAction<*, *>, private val sequenceIds: ArrayList<Long>) {
    private var isCancel = false
    private var disposable: Disposable? = null
    var isExecute = false
        private set
    private val lock = Any()
    fun cancel() {
        synchronized(lock) {
            // Idempotent: dispose and remove run only once, outside the lock.
            if (isCancel) return
            isCancel = true
        }
        disposable?.dispose()
        Dispatcher.INSTANCE.remove(this)
    }

    fun execute() {
        synchronized(lock) {
            // Starts the work at most once, even if remove() and a retry scan both call execute.
            if (isCancel || isExecute || sequenceIds.size > 0) return
            isExecute = true
        }
        disposable = action.execute()?.let {
            var emitted = false
            it.subscribe(Consumer {
                // A cancel that came before disposable was set could not dispose: its result is dropped.
                if (synchronized(lock) { isCancel }) return@Consumer
                emitted = true
                // The change is queued on the store before remove() releases the waiting actions,
                // so their changes are applied after this one.
                action.apply(it)
                Dispatcher.INSTANCE.remove(this)
                Dispatcher.sendEvent(action, null)
            }, Consumer { e ->
                when (action.onError(e)) {
                    ActionType.RETRY -> {
                        synchronized(lock) {
                            // Reset so the retry scan may start it again.
                            isExecute = false
                        }
                        Dispatcher.INSTANCE.retry(action.delayRetry())
                    }
                    ActionType.ERROR,
                    ActionType.COMPLETE -> Dispatcher.INSTANCE.remove(this)
                }
                Dispatcher.sendEvent(action, e)
            }, Action {
                // Completion without an item still removes and reports the action.
                if (emitted || synchronized(lock) { isCancel }) return@Action
                Dispatcher.INSTANCE.remove(this)
                Dispatcher.sendEvent(action, null)
            })
        }
        // A null observable means there is nothing to run. Cancelling still removes the action and
        // releases its waiters.
        if (disposable == null) cancel()
    }

    fun sequenceEmpty(): Boolean {
        return sequenceIds.size == 0
    }

    fun executeNext(prevId: Long): Boolean {
        // Removing an unknown id is a no-op. Returns true once every predecessor is gone.
        sequenceIds.remove(prevId)
        return sequenceEmpty()
    }
}
