package drataren.android.framework.database;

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

import drataren.android.framework.database.action.ActionBase;
import drataren.android.framework.database.action.AsyncAction;
import drataren.android.framework.database.store.IState;
import drataren.android.framework.database.store.MemoryStore;
import drataren.android.framework.database.store.StoreBase;

import io.reactivex.Observable;

/**
 * The Kotlin actions' dispatcher: an async action runs in the background and its result changes the
 * store's state; sequence, cancelAfter and cancelBefore order or drop actions against pending ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
    static class LogState implements IState {
        final List<String> log;

        LogState(List<String> log) {
            this.log = log;
        }
    }

    static class LogStore extends MemoryStore<LogState> {
        @Override
        protected LogState newState() {
            return new LogState(Collections.emptyList());
        }
    }

    static class Write extends AsyncAction<LogState, String> {
        final LogStore store;
        final String text;
        final CountDownLatch gate;
        final CountDownLatch applied;
        final List<String> started;

        Write(LogStore store, String text, CountDownLatch gate, CountDownLatch applied, List<String> started) {
            this.store = store;
            this.text = text;
            this.gate = gate;
            this.applied = applied;
            this.started = started;
        }

        @Override
        protected StoreBase<LogState> getStore() {
            return store;
        }

        @Override
        protected Observable<String> executeAsync() {
            started.add(text);
            return Observable.fromCallable(() -> {
                if (gate != null) gate.await(5, TimeUnit.SECONDS);
                return text;
            });
        }

        @Override
        protected LogState applyAsyncChanged(LogState state, String updated) {
            List<String> log = new ArrayList<>(state.log);
            log.add(updated);
            applied.countDown();
            return new LogState(log);
        }

        /** A pending write makes each later write wait for it. */
        @Override
        public boolean sequence(ActionBase<?> action) {
            return action instanceof Write;
        }
    }

    static class Repeat extends Write {
        Repeat(LogStore store, String text, CountDownLatch applied, List<String> started) {
            super(store, text, null, applied, started);
        }

        /** While a repeat is pending, a new repeat is dropped. */
        @Override
        public boolean cancelAfter(ActionBase<?> after) {
            return after instanceof Repeat;
        }
    }

    static class Replace extends Write {
        Replace(LogStore store, String text, CountDownLatch gate, CountDownLatch applied, List<String> started) {
            super(store, text, gate, applied, started);
        }

        /** A new replace cancels the pending replace before it. */
        @Override
        public boolean cancelBefore(ActionBase<?> before) {
            return before instanceof Replace;
        }
    }

    @Test
    public void pendingWritesRunInTurnAndCancelRulesDropActions() throws Exception {
        LogStore store = new LogStore();
        List<String> started = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch applied = new CountDownLatch(4);

        new Write(store, "first", gate, applied, started).start();
        new Write(store, "second", null, applied, started).start();
        new Repeat(store, "repeat", applied, started).start();
        new Repeat(store, "repeat again", applied, started).start();
        new Replace(store, "replaced", null, applied, started).start();
        new Replace(store, "replace", null, applied, started).start();
        // The first write starts on a background thread: wait for it, then a while for any that should wait.
        for (int i = 0; i < 100 && started.isEmpty(); i++) Thread.sleep(50);
        Thread.sleep(300);
        assertEquals(Arrays.asList("first"), started);

        gate.countDown();
        assertTrue(applied.await(5, TimeUnit.SECONDS));
        // The last change reaches the state just after it counts down: wait for it, then a while for any that should be dropped.
        for (int i = 0; i < 100 && store.getCurrentState().log.size() < 4; i++) Thread.sleep(50);
        Thread.sleep(300);
        assertEquals(Arrays.asList("first", "second", "repeat", "replace"), store.getCurrentState().log);
        assertEquals(Arrays.asList("first", "second", "repeat", "replace"), started);
    }

    /** A replace cancelled while its request still runs (a cancel that comes before it can be disposed) leaves no result. */
    @Test
    public void aReplaceCancelledWhileItsRequestRunsLeavesNoResult() throws Exception {
        LogStore store = new LogStore();
        List<String> started = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch applied = new CountDownLatch(1);
        new Replace(store, "old", gate, applied, started).start();
        Thread.sleep(300);
        new Replace(store, "new", null, applied, started).start();
        assertTrue(applied.await(5, TimeUnit.SECONDS));
        gate.countDown();
        Thread.sleep(300);
        assertEquals(Arrays.asList("new"), store.getCurrentState().log);
    }

    /** An action whose request completes without a result is still removed, so the write waiting for it runs. */
    @Test
    public void anActionCompletingWithoutAResultReleasesTheWriteAfterIt() throws Exception {
        LogStore store = new LogStore();
        List<String> started = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch applied = new CountDownLatch(1);
        new Write(store, "empty", null, applied, started) {
            @Override
            protected Observable<String> executeAsync() {
                started.add(text);
                return Observable.empty();
            }
        }.start();
        new Write(store, "after", null, applied, started).start();
        assertTrue(applied.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("empty", "after"), started);
    }
}
