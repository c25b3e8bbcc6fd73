/*
 * A promise that starts RUNNING and is settled by resolve or reject, with one optional handler for
 * each outcome. While running, then() queues a pair of a pending promise and a task; once settled,
 * it acts at once. Settling drains the queue in order: rejection passes the reason to each pending
 * promise, and resolution starts each task with the result, then resolves its promise with the
 * task's output.
 */
package drataren.workmates.shared.infrastructure.task;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class Promise<Result> {
    private PromiseStatus _status;
    private Object _rejectedReason;
    /**
     * Guards status, result, reason, handlers and the queue; handlers and tasks run after the lock
     * is released.
     */
    private Object _lock;
    private List<Pair<Promise, Task>> _nextTasks;
    private Result _result;

    protected Runnable onResolveHandler;
    protected Runnable onRejectHandler;

    public Promise(){
        _status = PromiseStatus.RUNNING;
        _lock = new Object();
    }

    public Promise<Result> resolve(Result result){
        Runnable handler;
        // The handler is read under the lock but run after it is released.
        synchronized (_lock){
            _status = PromiseStatus.RESOLVED;
            _result = result;
            handler = this.onResolveHandler;
        }

        if(handler != null)
            handler.run();

        if(_status != PromiseStatus.RUNNING)
            _executeOnCompleted(false);

        return this;
    }

    public Promise<Result> reject(Object reason){
        Runnable handler;
        synchronized (_lock){
            _rejectedReason = reason;
            _status = PromiseStatus.REJECTED;
            handler = this.onRejectHandler;
        }

        if(handler != null)
            handler.run();

        if(_status != PromiseStatus.RUNNING)
            _executeOnCompleted(true);

        return this;
    }

    /**
     * Only one resolve handler is kept, each call replacing the last; if already resolved, the new
     * handler runs at once on the calling thread.
     */
    protected Promise<Result> setOnResolveListener(Runnable handler){
        boolean resolved;
        synchronized (_lock){
            this.onResolveHandler = handler;
            resolved = _status==PromiseStatus.RESOLVED;
        }
        if(resolved && handler!= null)
            handler.run();

        return this;
    }

    protected Promise<Result> setOnRejectListener(Runnable handler){
        boolean rejected;
        synchronized (_lock){
            this.onRejectHandler = handler;
            rejected = _status==PromiseStatus.REJECTED;
        }
        if(rejected && handler!= null)
            handler.run();

        return this;
    }

    public Object getRejectedReason(){
        return _rejectedReason;
    }

    public PromiseStatus getStatus(){
        return _status;
    }

    public Result getResult(){
        return _result;
    }

    /**
     * Example: while RUNNING, a new pending promise is queued and returned; when REJECTED, a fresh
     * promise rejected with the same reason is returned; when RESOLVED, the task is started with
     * the result and its own promise is returned.
     */
    public <T> Promise<T> then(Task<Result, T> task){
        synchronized (_lock){
            if(_status == PromiseStatus.RUNNING){
                Promise<T> nextPromise = new Promise<T>();

                if(_nextTasks == null)
                    _nextTasks = new ArrayList<>();

                _nextTasks.add(new Pair<Promise, Task>(nextPromise, task));
                return nextPromise;
            }
        }

        return _status == PromiseStatus.REJECTED
                ? new Promise<T>().reject(getRejectedReason())
                : task.start(getResult());
    }

    private void _executeOnCompleted(boolean isRejected){
        if(_status == PromiseStatus.RUNNING || _nextTasks == null)
            return;

        Pair<Promise, Task> nextTask;
        // Each pair leaves the queue before it is handled, so one drain handles it once.
        while ((nextTask = getNextTask()) != null){

            if(isRejected)
                nextTask.first.reject(getRejectedReason());
            else
                _executeOnCompleted(nextTask.first, nextTask.second);
        }
    }

    private void _executeOnCompleted(final Promise promise, Task<Result, Object> task) {
        // Chains a follow-on task whose only job is to resolve the pending promise with this
        // task's output.
        task.then(new Task<Object, Object>() {
            @Override
            protected Object execute(Object o) {
                promise.resolve(o);
                return null;
            }
        }).start(this.getResult());
    }

    private synchronized Pair<Promise, Task> getNextTask(){
        synchronized (_lock) {
            return _nextTasks == null || _nextTasks.size() <= 0 ? null : _nextTasks.remove(0);
        }
    }

    // region interface

    public enum PromiseStatus {
        RUNNING,
        RESOLVED,
        REJECTED
    }

    // endregion
}
