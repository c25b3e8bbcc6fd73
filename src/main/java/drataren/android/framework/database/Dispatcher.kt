/*
 * Routes actions to their stores and decides when asynchronous actions may run. Plain actions
 * apply their change and publish an event. Async actions pass checkRules, get an id from the time
 * counter, and start on a background thread once they have no predecessors left to wait for.
 * remove and retry start waiting actions later on. Every read or write of the actions list happens
 * inside blocks posted to queue.
 */
package drataren.android.framework.database

import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.action.ExecutingAction
import drataren.android.framework.database.rule.RuleResult
import drataren.android.framework.helper.ThreadHelper
import drataren.android.framework.queue.SequenceQueue

class Dispatcher private constructor() {
    companion object {
        /**
         * Guards onNext so that events sent from background threads reach actionSubject one at a
         * time.
         */
        private val lock = Any()
        val INSTANCE = Dispatcher()
        /**
         * Carries events from every action whose handleEvent returns true. Being a PublishSubject,
         * it only delivers events raised after a subscriber joins.
         */
        val actionSubject = PublishSubject.create<ActionEvent>()
        fun sendEvent(action: ActionBase<*>, throwable: Throwable?) {
            if (action.handleEvent()) {
                synchronized(lock) {
                    this.actionSubject.onNext(ActionEvent(action, throwable))
                }
            }
        }
    }

    internal val queue = SequenceQueue()
    /**
     * Source of action ids. It starts at the current epoch milliseconds and grows by one for each
     * accepted async action, so ids rise in dispatch order.
     */
    private var time = Date().time
    internal val actions = ArrayList<ExecutingAction>()
    /**
     * Non-null while a retry is scheduled. Later retry calls in that window return early, so the
     * first delay wins.
     */
    internal var timer: Timer? = null

    /**
     * After delay, starts every action that is not running and has an empty wait list, which
     * includes actions whose onError asked for RETRY.
     */
    fun retry(delay: Long = 5000) {
        queue.add {
            if (timer != null) return@add
            timer = Timer().also {
                it.schedule(object : TimerTask() {
                    override fun run() {
                        queue.add {
                            val exeActions = ArrayList<ExecutingAction>()
                            actions.forEach {
                                if (!it.isExecute && it.sequenceEmpty())
                                    exeActions.add(it)
                            }
                            executeActions(exeActions)
                            this@Dispatcher.timer = null
                        }
                    }
                }, delay)
            }
        }
    }

    /**
     * Drops the finished or cancelled action and deletes its id from each other action's wait
     * list. Actions whose list becomes empty are started. Example: A has id 10 and B waits on
     * [10]; remove(A) empties B's list, so B runs.
     */
    fun remove(action: ExecutingAction) {
        queue.add {
            val exeActions = ArrayList<ExecutingAction>()
            actions.remove(action)
            actions.forEach {
                if (!it.isExecute && it.executeNext(action.id)) {
                    exeActions.add(it)
                }
            }
            executeActions(exeActions)
        }
    }

    fun dispatch(action: ActionBase<*>) {
        queue.add {
            action.apply()
            sendEvent(action, null)
        }
    }

    fun dispatchAsync(action: AsyncAction<*, *>) {
        queue.add {
            action.apply()
            var executeAction = false
            val result = checkRules(action)
            var execute: ExecutingAction? = null
            if (!result.isCancel) {
                // The action is registered even when it must wait, so later dispatches can order
                // themselves against it. Example: with time 1000 and one predecessor 998, the new
                // action gets id 1000 and waits on [998].
                execute = ExecutingAction(time, action, result.sequences)
                if (result.sequences.size == 0) {
                    executeAction = true
                }
                this.actions.add(execute)
                time++
            }
            if (executeAction) {
                execute!!.let(this::executeAction)
            }
        }
    }

    private fun executeAction(action: ExecutingAction) {
        ThreadHelper.runBackground {
            action.execute()
        }
    }

    // Collects the pending actions the new one must wait for and cancels the ones it replaces;
    // stops as soon as a pending action cancels the new one.
    private fun checkRules(action: AsyncAction<*, *>): RuleResult {
        val sequences = ArrayList<Long>()
        val cancels = ArrayList<ExecutingAction>()
        var isCancel = false
        // find serves as a loop that stops at the first pending action that cancels the new one.
        // Cancels already made before that point stay in effect.
        actions.find {
            val exeAction = it.action
            when {
                exeAction.cancelAfter(action) -> isCancel = true
                else -> {
                    if (exeAction.sequence(action)) sequences.add(it.id)
                    when {
                        action.cancelBefore(exeAction) -> {
                            // cancel posts remove to queue, so that removal runs after the current
                            // dispatch block finishes.
                            it.cancel()
                            cancels.add(it)
                        }
                    }
                }
            }
            isCancel
        }
        return RuleResult(isCancel, sequences, cancels)
    }

    internal fun executeActions(exeActions: ArrayList<ExecutingAction>) {
        exeActions.forEach {
            // Skips actions that have already started.
            if (!it.isExecute)
                executeAction(it)
        }
    }
}
