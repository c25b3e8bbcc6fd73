/*
 * A unit of work run through TaskExecutor. start(para) makes a new Promise, hands the task and
 * argument to a new executor and returns the promise; the handler from getOnCompleteHandler
 * settles whichever promise it is given. then() and all() run nothing themselves. They return
 * wrapper tasks whose execute returns null and which record the previous task, the following tasks
 * and whether results form an array.
 */
package drataren.workmates.shared.infrastructure.task;

import drataren.workmates.shared.utilities.StringHelper;

public abstract class Task<Para, Result> {
    protected final int id;
    protected final boolean isAsync;
    protected final Task[] nextTasks;
    protected final Task previousTask;
    protected final boolean isArrayResult;
    protected TaskExecutor.OnCompleteHandler onCompleteHandler;
    private Promise<Result> _promise;

    public Task(){
        this(true);
    }

    public Task(boolean isAsync){
        // The id is the hash code of a fresh string from StringHelper.
        this.id = StringHelper.createUniqueString().hashCode();
        this.isAsync = isAsync;
        this.previousTask = null;
        this.isArrayResult = false;
        this.nextTasks = null;
    }

    private Task(Task previousTask, boolean isArrayResult, Task... nextTasks){
        this.id = StringHelper.createUniqueString().hashCode();
        // Wrappers made by then() and all() are always async.
        this.isAsync = true;
        this.previousTask = previousTask;
        this.isArrayResult = isArrayResult;
        this.nextTasks = nextTasks;
    }

    protected abstract Result execute(Para para);

    protected void onFinish(){ }

    public Promise<Result> start(){
        return start(null);
    }

    public Promise<Result> start(Para para){
        // Example: a second start while the first promise is RUNNING returns that promise without
        // running again; once it settles, start makes a new promise and runs again.
        if(_promise == null || _promise.getStatus() != Promise.PromiseStatus.RUNNING) {
            _promise = new Promise<>();
            new TaskExecutor().start(this, para);
        }

        return _promise;
    }

    public TaskExecutor.OnCompleteHandler getOnCompleteHandler(Para para){
        if(onCompleteHandler != null)
            return onCompleteHandler;

        // Built once and cached; the para argument is unused. A rejection passes the result as the
        // reason.
        return this.onCompleteHandler = new TaskExecutor.OnCompleteHandler() {
            @Override
            public void finish(Task task, boolean isRejected, Object result, Promise promise, TaskExecutor executor) {
                if(promise == null)
                    return;

                if(isRejected)
                    promise.reject(result);
                else
                    promise.resolve(result);
            }
        };
    }

    public void cancel(){
        if(_promise != null) {
            // Dropping the promise lets the next start create a fresh one.
            _promise.reject("CANCEL");
            _promise = null;
        }
    }

    public <NextResult> Task<Para, NextResult> then(Task<Result, NextResult> nextTask){
        Task task = new Task<Para, NextResult>(this, false, nextTask) {
            @Override
            protected NextResult execute(Para para) {
                return null;
            }
        };

        return task;
    }

    public Task<Para, Object[]> then(final Task<Result, ?>... nextTasks){
        Task task = new Task<Para, Object[]>(this, true, nextTasks) {
            @Override
            protected Object[] execute(Para para) {
                return null;
            }
        };

        return task;
    }

    public static Task<Void, Object[]> all(Task... tasks){
        // A no-op synchronous starter whose then(tasks) wrapper is flagged for an array result.
        Task task = new Task<Void, Object[]>(false) {
            @Override
            protected Object[] execute(Void obj) {
                return null;
            }
        }.then(tasks);

        return task;
    }

    public Promise<Result> getPromise(){
        return _promise;
    }

    public int getId(){
        return id;
    }
}
