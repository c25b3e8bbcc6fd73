/*
 * LogStore is a MemoryStore whose state is a synchronized list and whose dispatching rules come
 * from its constructor. Write and Read actions return their text in the background, in Write's
 * case optionally after waiting on a gate latch. Applying an action appends that text and counts
 * down the store's applied latch. Each test holds the first action at its gate, dispatches more
 * actions, then opens the gate and compares the log. Read differs from Write only in class, so
 * rules given a class can tell the two apart.
 */
package drataren.android.redux.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.MemoryStore;
import drataren.android.redux.stores.StoreBase;

import rx.Observable;

/**
 * A store runs the actions dispatched to it in the background and applies their results to its
 * state, in the order its rules give.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {
    static class LogStore extends MemoryStore<List<String>> {
        final Rule[] rules;
        final CountDownLatch applied;

        /**
         * expected is how many applied results the test waits for through the applied latch.
         */
        LogStore(int expected, Rule... rules) {
            this.rules = rules;
            this.applied = new CountDownLatch(expected);
            // Synchronized because results are appended on background threads while the test
            // thread reads the log.
            state = Collections.synchronizedList(new ArrayList<>());
        }

        @Override
        protected Rule[] createDispatchingRules() {
            return rules;
        }

        List<String> log() {
            return state;
        }
    }

    static class Write extends AsyncActionBase<List<String>, String> {
        final LogStore store;
        final String text;
        final CountDownLatch gate;

        Write(LogStore store, String text, CountDownLatch gate) {
            this.store = store;
            this.text = text;
            this.gate = gate;
        }

        @Override protected StoreBase<List<String>> getStore() { return store; }

        @Override
        protected Observable<String> backgroundExecutor() {
            return Observable.fromCallable(() -> {
                // The await result is ignored, so a gate that is never opened still lets the
                // action go on after 5 s.
                if (gate != null) gate.await(5, TimeUnit.SECONDS);
                return text;
            });
        }

        @Override
        protected void applyChangeOnBackground(List<String> state, String result) {
            state.add(result);
            // The count goes down after the append, so the log already holds the text when the
            // latch reaches zero.
            store.applied.countDown();
        }
    }

    /**
     * Read only changes the class. In the cancel test, a rule given Write.class does not drop a
     * Read, although Read extends Write.
     */
    static class Read extends Write {
        Read(LogStore store, String text) { super(store, text, null); }
    }

    /** Dispatches from a thread of its own, as the actions of the app are started off the main thread. */
    private static void startAll(ActionBase... actions) throws InterruptedException {
        // The thread is joined, so every start() has returned before the test goes on.
        Thread thread = new Thread(() -> { for (ActionBase action : actions) action.start(); });
        thread.start();
        thread.join();
    }

    @Test
    public void sequenceRuleHoldsAnActionUntilTheOneBeforeHasFinished() throws Exception {
        LogStore store = new LogStore(2, new SequenceRule(Write.class, Read.class));
        CountDownLatch gate = new CountDownLatch(1);

        startAll(new Write(store, "write", gate), new Read(store, "read"));
        // After 300 ms the log is still empty: Read waits behind the gated Write instead of
        // running first.
        Thread.sleep(300);
        assertTrue(store.log().isEmpty());

        gate.countDown();
        assertTrue(store.applied.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("write", "read"), store.log());
    }

    @Test
    public void cancelDispatchingRuleDropsARepeatWhileTheFirstIsRunning() throws Exception {
        LogStore store = new LogStore(2, new CancelDispatchingRule(Write.class));
        CountDownLatch gate = new CountDownLatch(1);

        // "repeat" comes while "first" is held at its gate, so the rule drops it; the latch waits
        // for 2 results, "first" and "read".
        startAll(new Write(store, "first", gate), new Write(store, "repeat", null), new Read(store, "read"));
        gate.countDown();
        assertTrue(store.applied.await(5, TimeUnit.SECONDS));
        // The extra wait gives a wrongly run "repeat" time to show in the log.
        Thread.sleep(300);
        // Sorted because "first" and "read" can finish in either order.
        assertEquals(Arrays.asList("first", "read"), sorted(store.log()));
    }

    /** Clearing the dispatcher while an action runs does not start that action a second time with the next one. */
    @Test
    public void clearWhileAnActionRunsDoesNotStartItAgain() throws Exception {
        LogStore store = new LogStore(2);
        // The Dispatcher is built directly on a store with no rules, so only clear can affect what
        // runs.
        Dispatcher<List<String>> dispatcher = new Dispatcher<>(store);
        CountDownLatch gate = new CountDownLatch(1);

        dispatcher.dispatch(new Write(store, "first", gate));
        Thread.sleep(300);
        // Clear comes while "first" is still held at its gate.
        dispatcher.clear();
        dispatcher.dispatch(new Read(store, "second"));
        gate.countDown();
        assertTrue(store.applied.await(5, TimeUnit.SECONDS));
        Thread.sleep(300);
        // Each text appears once: "first" is not started a second time when "second" is dispatched
        // after clear.
        assertEquals(Arrays.asList("first", "second"), sorted(store.log()));
    }

    /**
     * Sorts a copy, so the store's log itself keeps the order the results were applied in.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
