/*
 * Runs a chain of Task objects, linked backwards through previousTask, starting from the first
 * link and passing each task's result as the parameter of the next. Async tasks run on one thread
 * pool shared by all instances, and the rest run on the main thread through a shared Handler. A
 * task that has both a previous task and nextTasks fans out: each next task runs as its own chain,
 * and their results are gathered before the outer chain goes on. The outer chain and its branches
 * share one cancel flag per TaskExecutor, and when the flag is set or the chain runs out, an
 * OnCompleteHandler gets the final value.
 */
package drataren.workmates.shared.infrastructure.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * One pool for every TaskExecutor and for the static start(Runnable).
     */
    private static ThreadPoolExecutor _threadPoolExecutor;
    private static Handler _handler;
    /**
     * The runner of the latest chain, replaced on each start; retry reuses it, so retry needs a
     * prior start.
     */
    private Executor _executor;
    /**
     * The outer runner and every fan-out runner read and write this same flag, because all of them
     * are inner instances of one TaskExecutor, so a cancel from one branch stops the rest.
     */
    private boolean _isCancel;

    static {
        int KEEP_POOL_SIZE = NUMBER_OF_CORES;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
        // With every thread busy and 128 runnables queued, a new one gets a thread of its own, so
        // every chain step reaches its completion handler.
        RejectedExecutionHandler handler = (task, executor) -> new Thread(task).start();
        // Core and maximum sizes both equal the processor count, so extra work waits in the
        // 128-slot queue instead of adding threads, and past that the rejection handler above
        // takes over.
        _threadPoolExecutor = new ThreadPoolExecutor(KEEP_POOL_SIZE, KEEP_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, workQueue, handler);

        Looper looper = Looper.getMainLooper();
        _handler = new Handler(looper);
    }

    /**
     * The given handler gets the final value in place of the last task's own handler.
     */
    public void start(Task task, Object para, OnCompleteHandler onCompleteHandler) {
        _isCancel = false;
        _executor = new Executor(task, onCompleteHandler);
        _executor.start(para);
    }

    /**
     * With no handler, completion goes to the last-run task's getOnCompleteHandler(para), if that
     * is non-null.
     */
    public void start(Task task, Object para) {
        this._isCancel = false;
        this._executor = new Executor(task);
        this._executor.start(para);
    }

    /**
     * Pushes the task on top of whatever is left in the stack and clears the current task, so
     * execute pops it at once and skips the finish check and onFinish. After _stop the stack is
     * empty, so only this task runs and then completion fires. After cancel() the remaining tasks
     * follow it. The task's own previousTask links are not followed.
     */
    public <Para> void retry(Task task, Para para) {
        this._isCancel = false;
        this._executor.addTask(task);
        this._executor._currentExecutedTask = null;
        this._executor.execute(para);
    }

    /**
     * Only sets the flag: the running task goes on, and the flag takes effect when that task's
     * result reaches execute, which then reports completion with isCancelled true instead of
     * running the next task.
     */
    public void cancel() {
        this._isCancel = true;
    }

    /**
     * Runs the runnable right away on the main thread, otherwise posts it to the main thread's Handler.
     */
    public static void post(Runnable runnable) {
        if (TaskExecutor.isMainThread()) {
            runnable.run();
            return;
        }
        TaskExecutor._handler.post(runnable);
    }

    /**
     * Unlike chain tasks, these runnables keep whatever thread priority the pool thread already
     * has.
     */
    public static void start(Runnable runnable) {
        _threadPoolExecutor.execute(runnable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Walks one chain. A fan-out creates a nested Executor for each branch, and those share the
     * outer TaskExecutor's flag.
     */
    private class Executor {
        /**
         * Top of the stack is the next task to run.
         */
        private Stack<Task> _stack;
        /**
         * The chain's last task; its getPromise() is what completion handlers receive.
         */
        private Task _task;
        /**
         * Null means nothing has run yet, so execute skips the finish checks.
         */
        private Task _currentExecutedTask;
        private OnCompleteHandler _onCompletedHandler;

        public Executor(Task task) {
            this._task = task;
        }

        public Executor(Task task, OnCompleteHandler onCompletedHandler) {
            this._task = task;
            this._onCompletedHandler = onCompletedHandler;
        }

        /**
         * Follows previousTask from the last task back to the first, pushing each one, so the
         * first ends on top. For C.previousTask = B and B.previousTask = A, the pushes are C, B,
         * A, and A is popped first. A null task leaves the stack empty, and the pop in execute
         * then throws EmptyStackException.
         */
        public void start(Object para) {
            this._stack = new Stack<>();
            Task task = _task;

            while (task != null) {
                this._stack.push(task);
                task = task.previousTask;
            }

            this._currentExecutedTask = null;
            this.execute(para);
        }

        public void addTask(Task task) {
            this._stack.push(task);
        }

        /**
         * Serves both as the entry point and as the continuation after every task, with that
         * task's result as para.
         */
        protected void execute(Object para) {
            if (this._currentExecutedTask != null) {
                // When the chain is cancelled or has no tasks left, the value is reported and
                // nothing more runs. The executor's own handler takes priority over the last-run
                // task's handler.
                if (TaskExecutor.this._isCancel || this._stack.isEmpty()) {
                    if (this._onCompletedHandler != null) {
                        this._onCompletedHandler.finish(this._currentExecutedTask, TaskExecutor.this._isCancel, para, _task.getPromise(), TaskExecutor.this);
                    } else if (this._currentExecutedTask.getOnCompleteHandler(para) != null) {
                        this._currentExecutedTask.getOnCompleteHandler(para).finish(this._currentExecutedTask, TaskExecutor.this._isCancel, para, _task.getPromise(), TaskExecutor.this);
                    }
                    return;
                }
                // Only a task followed by another gets onFinish; the final or cancelled task goes
                // to the completion handler instead.
                this._currentExecutedTask.onFinish();
            }

            this._currentExecutedTask = this._stack.pop();

            // A task with no previousTask or no nextTasks runs itself. Otherwise the task itself
            // is not executed: its nextTasks run in its place, each given the same para.
            if (this._currentExecutedTask.previousTask == null || this._currentExecutedTask.nextTasks == null) {
                this._executeCheckAsync(this._currentExecutedTask, para);
            } else {
                if (this._currentExecutedTask.nextTasks != null) {
                    // Shared by every branch. It is synchronized because branches can finish on
                    // different threads.
                    OnCompleteHandler onCompleteHandler = new OnCompleteHandler() {
                        int completedCount = 0;
                        // One slot per next task, at the same index as in nextTasks.
                        Object[] array = new Object[_currentExecutedTask.nextTasks.length];

                        @Override
                        public synchronized void finish(Task task, boolean isCancelled, Object result, Promise promise, TaskExecutor taskExecutor) {
                            // A cancelled branch stops the outer chain: _stop clears this runner's
                            // stack and sets the shared flag.
                            if (isCancelled) {
                                _stop(result);
                                return;
                            }

                            // The branch runner was given this handler, so the task's own handler
                            // would otherwise be skipped.
                            if (task.getOnCompleteHandler(para) != null) {
                                task.getOnCompleteHandler(para).finish(task, isCancelled, result, promise, taskExecutor);
                            }

                            // Matches by identity to keep results in nextTasks order. For
                            // nextTasks [X, Y], if Y finishes first, array[1] is filled and the
                            // count is 1; when X finishes, array[0] is filled and the count
                            // reaches 2.
                            for (int i = 0; i < _currentExecutedTask.nextTasks.length; i++) {
                                if (_currentExecutedTask.nextTasks[i] == task) {
                                    this.array[i] = result;
                                    this.completedCount++;
                                    break;
                                }
                            }

                            if (this.completedCount >= _currentExecutedTask.nextTasks.length) {
                                // The outer chain resumes with the whole array when isArrayResult
                                // is set, otherwise with only the first branch's result.
                                execute(_currentExecutedTask.isArrayResult ? this.array : this.array[0]);
                            }
                        }
                    };

                    // Each branch gets its own runner, which walks that branch's previousTask
                    // links, so a branch can itself be a chain.
                    for (Task task : this._currentExecutedTask.nextTasks) {
                        Executor executor = new Executor(task, onCompleteHandler);
                        executor.start(para);
                    }
                }
            }
        }

        /**
         * Async tasks go to the pool. Others go to the main thread, and they run inline if the
         * caller is already on it.
         */
        private void _executeCheckAsync(final Task task, final Object para) {
            if (task.isAsync) {
                _threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the priority of the pool thread itself, which keeps it for later
                        // runnables it picks up.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        _executeTaskType(task, para);
                    }
                });
                return;
            }

            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    _executeTaskType(task, para);
                }
            });
        }

        /**
         * Promise tasks go to _executePromiseTask. Any other task reaches _executeSimpleTask
         * through _executeNetworkTask.
         */
        private void _executeTaskType(final Task task, final Object para) {
            if (task instanceof PromiseTask) {
                _executePromiseTask((PromiseTask) task, para);
            } else if (task instanceof Task) {
                _executeNetworkTask(task, para);
            } else {
                _executeSimpleTask(task, para);
            }
        }

        /**
         * Synchronous: the return value becomes the next task's para on the same thread.
         */
        private void _executeSimpleTask(final Task task, final Object para) {
            Object result = task.execute(para);
            this.execute(result);
        }

        /**
         * A rejection stops the chain and reports the rejected reason; a resolution continues with
         * the result.
         */
        private void _executePromiseTask(final PromiseTask task, final Object para) {
            final Promise promise = task.executePromise(para);
            promise.setOnRejectListener(new Runnable() {
                @Override
                public void run() {
                    _stop(promise.getRejectedReason());
                }
            });
            promise.setOnResolveListener(new Runnable() {
                @Override
                public void run() {
                    execute(promise.getResult());
                }
            });
        }

        /**
         * A non-promise task arriving from _executeTaskType takes the else branch and runs
         * synchronously.
         */
        private void _executeNetworkTask(final Task task, final Object para) {
            if (task instanceof PromiseTask) {
                Promise promise = ((PromiseTask) task).executePromise(para);
                promise.setOnRejectListener(new Runnable() {
                    @Override
                    public void run() {
                        if (!_isCancel) {
                            _isCancel = true;
                            execute(para);
                        }
                    }
                });
                promise.setOnResolveListener(new Runnable() {
                    @Override
                    public void run() {
                        if (!_isCancel) {
                            execute(promise.getResult());
                        }
                    }
                });
            } else {
                _executeSimpleTask(task, para);
            }
        }

        /**
         * Setting the flag and emptying the stack sends execute straight to completion with para
         * as the final value. Only called after a task has been popped, so _currentExecutedTask is
         * non-null there.
         */
        private void _stop(Object para) {
            _isCancel = true;
            this._stack.clear();
            this.execute(para);
        }
    }

    /**
     * Receives the last task run, the cancel flag, the final value, the chain's last-task promise,
     * and the executor, which can be used for retry.
     */
    protected interface OnCompleteHandler {
        void finish(Task task, boolean isCancelled, Object para, Promise promise, TaskExecutor taskExecutor);
    }
}
