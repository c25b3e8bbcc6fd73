/*
 * Unlike its parent, this rule cancels the incoming action instead of the queued ones. It cancels
 * the incoming action when some queued or running action matches executingType and the condition.
 * The check stops at the first match, so the incoming action is cancelled at most once.
 */
package drataren.android.redux.rules;

import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.actions.ExecutingAction;

import rx.functions.Func2;

/**
 * Cancel the incoming actions (which is being suppressed).
 */
public class CancelDispatchingRule extends CancelExecutingRule {

    public <T extends ActionBase> CancelDispatchingRule(Class<T> type) {
        // With the same class on both sides and no condition, a second dispatch of a type is
        // dropped while one of that type is still queued or running.
        this(type, type, null);
    }

    public <T1 extends ActionBase, T2 extends ActionBase> CancelDispatchingRule(Class<T1> dispatchingType, Class<T2> executingType, Func2<T1, T2, Boolean> condition) {
        super(dispatchingType, executingType, condition);
    }

    @Override
    public void execute(ExecutingAction current, List<ExecutingAction> suppressingList){
        // This is an exact class test, so subclasses of dispatchingType are not matched.
        if(current.action.getClass() != dispatchingType)
            return;

        for(ExecutingAction old : suppressingList) {
            //check type
            if (old.action.getClass() == executingType &&
                    (condition == null || condition.call(current.action, old.action))){
                current.cancel();
                return;
            }
        }
    }
}
