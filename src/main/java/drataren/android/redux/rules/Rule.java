package drataren.android.redux.rules;

import java.util.List;

import drataren.android.redux.actions.ExecutingAction;

/**
 * Implementations act only by calling cancel or after on the given ExecutingAction objects.
 */
public abstract class Rule {

    /**
     * Check rule and conditions then take action to suppress others actions depend on condition
     * @param current new actions which pending in queue.
     * @param suppressingList in-actions which is executing or waiting in queue.
     */
    abstract public void execute(ExecutingAction current, List<ExecutingAction> suppressingList);
}
