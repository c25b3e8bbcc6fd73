package drataren.android.utils.queueTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Controller for executing list of task items. This controller keeps task items list in queue
 * to guarantee that every task items execution is asynchronous and always in order.
 */

public class QueueTask<T extends TaskItem> implements Serializable {

    //region Fields

    protected final List<T> executingTasks = new ArrayList<>();
    /**
     * Every read or write of executingTasks and isExecuting goes through this lock.
     */
    protected final Integer lock = 0;
    /**
     * Transient, so a deserialized queue starts idle.
     */
    protected transient boolean isExecuting;
    protected transient PublishSubject<TaskResult<T>> resultSource = PublishSubject.create();

    //endregion


    //region Public methods

    public void add(T item) {
        synchronized (lock) {
            executingTasks.add(item);
        }

        // Starts draining if the queue is idle. While a run is already active, this does nothing.
        resume();
    }

    public void remove(T item) {
        synchronized (lock) {
            // Removing a running item does not stop it. Its completion still removes it (a no-op
            // then) and advances the queue.
            executingTasks.remove(item);
        }
    }

    public void clear() {
        synchronized (lock) {
            executingTasks.clear();
        }
    }

    public void resume() {
        //builds execution
        synchronized (lock) {
            // Only one drain runs at a time. executeRecursive clears the flag once the list is
            // empty.
            if (isExecuting)
                return;

            isExecuting = true;
        }

        //executes
        ThreadPool.threadPoolExecutor.execute(this::executeRecursive);
    }

    public int size() {
        synchronized (lock) {
            return executingTasks.size();
        }
    }

    //endregion


    //region Internal

    protected void executeRecursive() {
        TaskItem executingItem = null;

        //gets important item to execute
        synchronized (lock) {
            //in case there's no item to handle
            if (executingTasks.size() == 0) {
                isExecuting = false;

                return;
            }

            //in case current item (the first one) has not been executed
            executingItem = executingTasks.get(0);
            // The head stays in the list while it runs and is removed only on completion or error,
            // so this guard stops a second call from starting it twice.
            if (!executingItem.isExecuting)
                executingItem.isExecuting = true;
            else
                executingItem = null;
        }

        //executes task item
        if (executingItem != null)
            executeTaskItem((T) executingItem);
    }

    protected void executeTaskItem(T taskItem) {
        // Each item runs on a new thread. Only the terminal callbacks start the next item, so
        // items run one after another in order. onNext never advances the queue.
        taskItem.execute()
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        resultSource.onNext(new TaskResult<>(TaskResult.Type.COMPLETED, taskItem, null, null));
                        onCompletedTaskItem(taskItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        resultSource.onNext(new TaskResult<>(TaskResult.Type.ERROR, taskItem, null, e));
                        onErrorTaskItem(taskItem, e);
                    }

                    @Override
                    public void onNext(Object object) {
                        resultSource.onNext(new TaskResult<>(TaskResult.Type.NEXT, taskItem, object, null));
                    }
                });
    }

    protected void onCompletedTaskItem(T taskItem) {
        synchronized (lock) {
            executingTasks.remove(taskItem);
        }

        // Removal comes before this call so that the next head is a fresh item.
        executeRecursive();
    }

    /**
     * An error does not stop the queue: the failed item is dropped and the next one runs.
     */
    protected void onErrorTaskItem(T taskItem, Throwable error) {
        error.printStackTrace();
        synchronized (lock) {
            executingTasks.remove(taskItem);
        }

        executeRecursive();
    }

    //endregion


    //region Inner classes

    private static class ThreadPool {
        private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
        private static final int KEEP_ALIVE_TIME = 1;
        private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        private static final ThreadFactory _threadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "QueueTask #" + mCount.getAndIncrement());
            }
        };

        public static ThreadPoolExecutor threadPoolExecutor;

        static {
            // The queue holds 128 runnables. When it is full and all threads are busy, a runnable
            // gets a thread of its own. With 4 cores there are 5 core threads, and up to 40 threads
            // only once this queue is full.
            LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);
            RejectedExecutionHandler handler = (task, executor) -> _threadFactory.newThread(task).start();

            int defaultCorePoolSize = NUMBER_OF_CORES + 1;
            int defaultMaximumPoolSize = NUMBER_OF_CORES * 10;
            threadPoolExecutor = new ThreadPoolExecutor(defaultCorePoolSize, defaultMaximumPoolSize, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, taskQueue, _threadFactory, handler);
        }
    }

    //endregion
}
