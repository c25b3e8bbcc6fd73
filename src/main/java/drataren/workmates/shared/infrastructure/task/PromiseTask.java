/*
 * Task whose subclasses supply a Promise through executePromise; execute is final and returns
 * null.
 */
package drataren.workmates.shared.infrastructure.task;

public abstract class PromiseTask<Para, Result> extends Task<Para, Result> {

    public PromiseTask(){
        super();
    }

    public PromiseTask(boolean isAsync){
        super(isAsync);
    }

    protected abstract Promise<Result> executePromise(Para para);

    @Override
    protected final Result execute(Para para){
        return null;
    }
}
