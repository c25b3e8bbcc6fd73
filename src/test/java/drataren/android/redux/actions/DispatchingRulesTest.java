/*
 * Calls each rule's execute directly on an ExecutingAction built for a new action, with a list of
 * ExecutingActions for those already queued. It then checks what the rule set: previousIds and
 * hasNextIds for SequenceRule, and unsubscribed subscriptions for the two cancel rules. Load
 * carries a page for the rule conditions, and Save and Other subclass it with page 0. No action
 * runs, so getStore may return null.
 */
package drataren.android.redux.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.StoreBase;

/**
 * The rules a store applies to each action it is given, against the actions already queued.
 */
public class DispatchingRulesTest {
    static class Load extends ActionBase<Object> {
        final int page;
        Load(int page) { this.page = page; }
        @Override protected StoreBase<Object> getStore() { return null; }
        @Override protected void applyChange(Object state) { }
    }

    static class Save extends Load {
        Save() { super(0); }
    }

    static class Other extends Load {
        Other() { super(0); }
    }

    /**
     * generateId gives each item the id that the rules record in previousIds, so it is called
     * before any rule sees the item.
     */
    private static ExecutingAction item(ActionBase action) {
        ExecutingAction item = new ExecutingAction(action);
        item.generateId();
        return item;
    }

    @Test
    public void sequenceRuleMakesAnActionWaitForQueuedActionsOfItsOwnAndEarlierTypes() {
        // Matching is by exact class: Save and Other subclass Load, yet a new Load waits only for
        // the queued Load. A new Save waits for the queued Load and Save, and those two get
        // hasNextIds.
        SequenceRule rule = new SequenceRule(Load.class, Save.class);
        ExecutingAction load = item(new Load(1)), save = item(new Save()), other = item(new Other());
        List<ExecutingAction> queued = Arrays.asList(load, save, other);

        ExecutingAction newSave = item(new Save());
        rule.execute(newSave, queued);
        assertEquals(new HashSet<>(Arrays.asList(load.id, save.id)), newSave.previousIds);
        assertTrue(load.hasNextIds && save.hasNextIds && !other.hasNextIds);

        ExecutingAction newLoad = item(new Load(2));
        rule.execute(newLoad, queued);
        assertEquals(new HashSet<>(Arrays.asList(load.id)), newLoad.previousIds);

        ExecutingAction newOther = item(new Other());
        rule.execute(newOther, queued);
        // A type the rule does not name leaves previousIds null, not an empty set.
        assertNull(newOther.previousIds);
    }

    @Test
    public void sequenceRuleWithConditionOrdersOnlyTheMatchingPairs() {
        // With the condition only queued Loads of the same page count, so the new page-2 Load
        // waits for page2 alone.
        SequenceRule rule = new SequenceRule(Load.class, Load.class, (Load current, Load old) -> current.page == old.page);
        ExecutingAction page1 = item(new Load(1)), page2 = item(new Load(2));

        ExecutingAction again = item(new Load(2));
        rule.execute(again, Arrays.asList(page1, page2));
        assertEquals(new HashSet<>(Arrays.asList(page2.id)), again.previousIds);
    }

    @Test
    public void cancelExecutingRuleCancelsEveryQueuedActionOfTheTypeThatMatches() {
        ExecutingAction page1 = item(new Load(1)), page2 = item(new Load(2)), other = item(new Other());
        List<ExecutingAction> queued = Arrays.asList(page1, page2, other);

        ExecutingAction newLoad = item(new Load(3));
        // Both queued Loads are cancelled. Other, though a subclass of Load, is not, and neither
        // is the new Load.
        new CancelExecutingRule(Load.class).execute(newLoad, queued);
        assertTrue(page1.subscription.isUnsubscribed());
        assertTrue(page2.subscription.isUnsubscribed());
        assertFalse(other.subscription.isUnsubscribed());
        assertFalse(newLoad.subscription.isUnsubscribed());
        // A cancelled action emits nothing when its turn comes.
        assertTrue(page1.execute().isEmpty().toBlocking().single());

        ExecutingAction a = item(new Load(1)), b = item(new Load(2));
        // The condition limits cancelling to the same page: only b, page 2, is cancelled.
        new CancelExecutingRule(Load.class, Load.class, (Load current, Load old) -> current.page == old.page)
                .execute(item(new Load(2)), Arrays.asList(a, b));
        assertFalse(a.subscription.isUnsubscribed());
        assertTrue(b.subscription.isUnsubscribed());
    }

    @Test
    public void cancelDispatchingRuleDropsTheNewActionWhileOneOfTheTypeIsQueued() {
        // Unlike CancelExecutingRule, this rule cancels the new item and leaves the queued ones
        // alone.
        CancelDispatchingRule rule = new CancelDispatchingRule(Save.class);
        ExecutingAction save = item(new Save());

        ExecutingAction first = item(new Save());
        // No Save is queued, so the first Save is kept.
        rule.execute(first, Arrays.asList(item(new Other())));
        assertFalse(first.subscription.isUnsubscribed());

        ExecutingAction second = item(new Save());
        // A Save is queued, so the second is cancelled and the queued one keeps running.
        rule.execute(second, Arrays.asList(save));
        assertTrue(second.subscription.isUnsubscribed());
        assertFalse(save.subscription.isUnsubscribed());
    }
}
