/*
 * Cancels earlier actions when a new one arrives. When the incoming action's exact class is
 * dispatchingType, every queued or running action whose exact class is executingType is cancelled,
 * provided the condition accepts the pair (incoming, queued). Every match is cancelled, not only
 * the first, and the incoming action itself is left running.
 */
package drataren.android.redux.rules;

import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.actions.ExecutingAction;

import rx.functions.Func2;

/**
 * Cancel the suppressing actions which are executing or waiting in queue.
 * For multiple actions.
 */
public class CancelExecutingRule extends Rule {

    public final Class dispatchingType;
    public final Class executingType;
    public final Func2<ActionBase, ActionBase, Boolean> condition;

    /**
     * With the same type and no condition, the newest dispatch cancels all earlier ones of that
     * type. For example, dispatching A twice cancels the first A.
     */
    public <T extends ActionBase> CancelExecutingRule(Class<T> type) {
        this(type, type, null);
    }

    public <T1 extends ActionBase, T2 extends ActionBase> CancelExecutingRule(Class<T1> dispatchingType, Class<T2> executingType, final Func2<T1, T2, Boolean> condition) {
        this.dispatchingType = dispatchingType;
        this.executingType = executingType;
        // The typed condition is wrapped into an untyped one through casts. The casts hold because
        // execute calls the condition only after both exact class checks pass.
        this.condition = condition == null ? null : new Func2<ActionBase, ActionBase, Boolean>() {
            @Override
            public Boolean call(ActionBase action1, ActionBase action2) {
                return condition.call((T1) action1, (T2) action2);
            }
        };
    }

    @Override
    public void execute(ExecutingAction current, List<ExecutingAction> suppressingList){
        if(current.action.getClass() != dispatchingType)
            return;

        for(ExecutingAction old : suppressingList) {
            //check type
            if (old.action.getClass() != executingType)
                continue;

            // A null condition means every action of executingType is cancelled.
            if(condition == null || condition.call(current.action, old.action))
                old.cancel();
        }
    }
}
