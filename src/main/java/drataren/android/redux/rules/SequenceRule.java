package drataren.android.redux.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.actions.ExecutingAction;

import rx.functions.Func2;

/**
 * Checking the sequence of actions based on specific sequence list.
 */
public class SequenceRule extends Rule {

    /**
     * List position defines order: an action waits for queued actions whose types come at or
     * before its own.
     */
    public final List<Class> types = new ArrayList<>();
    public final Func2<ActionBase, ActionBase, Boolean> condition;

    /**
     * declare the sequence list of actions.
     *
     * @param type1 the type of pending action
     * @param type2 type of dependency action for the pending action.
     * @param condition the optional condition
     */
    public <T1 extends ActionBase, T2 extends ActionBase> SequenceRule(Class<T1> type1, Class<T2> type2, final Func2<T1, T2, Boolean> condition) {
        types.add(type1);
        types.add(type2);
        this.condition = condition == null ? null : new Func2<ActionBase, ActionBase, Boolean>() {
            @Override
            public Boolean call(ActionBase action1, ActionBase action2) {
                return condition.call((T1) action1, (T2) action2);
            }
        };
    }

    /**
     * declare the sequence list of actions.
     *
     * @param type1 the type of pending action
     * @param others type of other actions which need to be executed after action 1.
     */
    public SequenceRule(Class type1, Class... others) {

        types.add(type1);
        if (others != null && others.length > 0)
            types.addAll(Arrays.asList(others));

        this.condition = null;
    }

    @Override
    public void execute(ExecutingAction current, List<ExecutingAction> suppressingList) {

        Class currentType = current.action.getClass();

        // With a condition, only an incoming action of the second type is ordered, after each
        // queued action of the first type the condition accepts, called as (queued, incoming).
        if (condition != null && currentType.equals(types.get(1))) {

            for (ExecutingAction old : suppressingList) {
                Class inType = old.action.getClass();

                if (inType.equals(types.get(0)) && condition.call(old.action, current.action))
                    current.after(old);
            }
        } else if (condition == null) {

            // Without a condition: types [A, B, C], incoming B waits after queued A and B, not C.
            // A type missing from the list gives -1, so no ordering.
            int idx = types.indexOf(currentType);

            for (ExecutingAction old : suppressingList) {
                for (int x = 0; x <= idx; x++) {

                    if (types.get(x).equals(old.action.getClass()))
                        current.after(old);
                }
            }
        }
    }
}
