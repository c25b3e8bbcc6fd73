/*
 * Tests three parts of the store layer through their public calls: a SequenceQueue given fifty
 * tasks, NumberStore (a StoreBase whose saveData records each saved state) and RowAdapter (a
 * DetectRecyclerAdapter whose ListUpdateCallback logs each reported update as text). Work done off
 * the test thread is waited for with latches. awaitQueue queues one marker change and waits for it
 * to run, so the test relies on the store handling changes in the order they were given.
 * setAndWait idles the Robolectric main looper until the adapter calls onDataChanged.
 */
package drataren.android.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ListUpdateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import drataren.android.framework.common.DetectRecyclerAdapter;
import drataren.android.framework.common.RecyclerViewHolder;
import drataren.android.framework.database.store.IChanged;
import drataren.android.framework.database.store.StoreBase;
import drataren.android.framework.queue.SequenceQueue;

/**
 * The Kotlin store layer: its queue keeps the order of what is added, a store keeps and emits only
 * real changes, and the list adapter reports what changed between two lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreChangesTest {
    /**
     * A store of integer lists that keeps every state handed to saveData, so the test can see
     * which applied changes were saved.
     */
    static class NumberStore extends StoreBase<List<Integer>> {
        /**
         * Synchronized because saveData may run on the thread the store applies changes on, while
         * the test thread reads the list.
         */
        final List<List<Integer>> saved = Collections.synchronizedList(new ArrayList<>());

        NumberStore() {
            super(true);
        }

        /**
         * The test expects the first emitted state to equal this empty list, before any change is
         * applied.
         */
        @Override protected List<Integer> newState() { return Collections.emptyList(); }
        @Override protected List<Integer> initState() { return null; }
        @Override protected void saveData(List<Integer> s) { saved.add(s); }
        @Override protected void clearData() { }
    }

    @Test
    public void sequenceQueueRunsTasksInTheOrderTheyWereAdded() throws Exception {
        SequenceQueue queue = new SequenceQueue();
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(50);

        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            final int n = i;
            expected.add(n);
            // Each task records its own index, so the order list shows the order the tasks
            // actually ran in.
            queue.add(() -> { order.add(n); done.countDown(); });
        }

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(expected, order);
    }

    @Test
    public void storeSavesAndEmitsOnlyChangedStatesAndNothingOnceCleared() throws Exception {
        NumberStore store = new NumberStore();
        List<List<Integer>> emitted = Collections.synchronizedList(new ArrayList<>());
        store.obsState().subscribe(emitted::add);

        // Trace: [1] differs from the empty state and is saved; the copy of [1] equals the state
        // and is dropped; null is dropped; [1, 2] is saved. That leaves saved holding [[1], [1,
        // 2]].
        store.applyChanged(s -> Arrays.asList(1));
        store.applyChanged(s -> new ArrayList<>(s));
        store.applyChanged(s -> null);
        store.applyChanged(s -> Arrays.asList(1, 2));
        awaitQueue(store);

        assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(1, 2)), store.saved);
        assertEquals(Arrays.asList(1, 2), store.getCurrentState());

        // Once cleared, the store applies no more changes: [3] is neither kept nor saved, so the
        // state stays [1, 2] and saved keeps 2 entries.
        store.clear();
        store.applyChanged(s -> Arrays.asList(3));
        awaitQueue(store);
        assertEquals(Arrays.asList(1, 2), store.getCurrentState());
        assertEquals(2, store.saved.size());

        // The states come on a thread of their own: wait for the three, then a while for any that should not come.
        for (int i = 0; i < 100 && emitted.size() < 3; i++) Thread.sleep(50);
        Thread.sleep(200);
        // Three states only: the initial empty list, [1] and [1, 2]. The equal copy, the null
        // result, the marker changes and the change after clear emit nothing.
        assertEquals(Arrays.asList(Collections.emptyList(), Arrays.asList(1), Arrays.asList(1, 2)), emitted);
    }

    private static void awaitQueue(NumberStore store) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The marker returns null, which the first test shows is neither saved nor emitted, so
        // waiting this way leaves saved and emitted unchanged.
        store.applyChanged(s -> { latch.countDown(); return null; });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    /**
     * Rows are equal by id alone, so lastChanged does not affect equals. The adapter test expects
     * a row whose id is kept but whose lastChanged differs to be reported as changed.
     */
    static class Row implements IChanged {
        final String id;
        long lastChanged;

        Row(String id, long changed) {
            this.id = id;
            this.lastChanged = changed;
        }

        @Override public long getLastChanged() { return lastChanged; }

        @Override public void setLastChanged(long value) { lastChanged = value; }

        @Override public boolean equals(Object o) { return o instanceof Row && ((Row) o).id.equals(id); }

        @Override public int hashCode() { return Objects.hash(id); }
    }

    static class RowAdapter extends DetectRecyclerAdapter<Row, RecyclerViewHolder<Row>> {
        final List<String> updates = new ArrayList<>();

        RowAdapter() {
            // Each update the adapter reports is logged as text, such as "inserted 0+3", so a test
            // can compare the whole list of updates.
            setNotifyCallBack(new ListUpdateCallback() {
                @Override public void onInserted(int position, int count) { updates.add("inserted " + position + "+" + count); }
                @Override public void onRemoved(int position, int count) { updates.add("removed " + position + "+" + count); }
                @Override public void onMoved(int from, int to) { updates.add("moved " + from + ">" + to); }
                @Override public void onChanged(int position, int count, Object payload) { updates.add("changed " + position + "+" + count); }
            });
        }

        @Override
        public RecyclerViewHolder<Row> onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            // A holder on a bare View with an empty bindData. It is enough for the adapter to
            // create holders under Robolectric.
            return new RecyclerViewHolder<Row>(new View(RuntimeEnvironment.getApplication())) {
                @Override protected void bindData(Row model) { }
            };
        }
    }

    @Test
    public void adapterReportsInsertedRemovedAndChangedRows() throws Exception {
        RowAdapter adapter = new RowAdapter();
        setAndWait(adapter, Arrays.asList(new Row("a", 1), new Row("b", 1), new Row("c", 1)));
        assertEquals(Arrays.asList("inserted 0+3"), adapter.updates);

        adapter.updates.clear();
        // Old [a, b, c], new [a, c(changed 2), d]. Inserting d at 3 gives a, b, c, d; c is still
        // at 2 and is changed; then b is removed at 1, giving a, c, d.
        setAndWait(adapter, Arrays.asList(new Row("a", 1), new Row("c", 2), new Row("d", 1)));
        assertEquals(3, adapter.getItemCount());
        assertEquals("d", adapter.getLastItem().id);
        // Updates come last position first, each in the positions of the list as it is then.
        assertEquals(Arrays.asList("inserted 3+1", "changed 2+1", "removed 1+1"), adapter.updates);
    }

    private static void setAndWait(RowAdapter adapter, List<Row> rows) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        adapter.setOnDataChanged(data -> latch.countDown());
        adapter.setDataSource(rows);
        // Up to 500 rounds of 10 ms, about 5 s. Each round runs any work the adapter posted to the
        // main looper, which Robolectric does not run by itself.
        for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(latch.getCount() == 0);
    }
}
