/*
 * Checks that DetectRecyclerAdapter, given two data sources back to back before the main looper
 * runs, ends up showing the second. Rows compare by id and never report a change time, so the
 * result depends only on which ids the list holds and in what order.
 */
package drataren.android.framework.common;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import drataren.android.framework.database.store.IChanged;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DetectRecyclerAdapterTest {
    /**
     * Equality and hash use only id and getLastChanged is constant, so only the id tells rows
     * apart; setLastChanged ignores its value.
     */
    static class Row implements IChanged {
        final String id;
        Row(String id) { this.id = id; }
        public long getLastChanged() { return 0; }
        public void setLastChanged(long value) { }
        @Override public boolean equals(Object o) { return o instanceof Row && ((Row) o).id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
    }

    static class Holder extends RecyclerViewHolder<Row> {
        Holder(TextView view) { super(view); }
        @Override protected void bindData(Row row) { ((TextView) itemView).setText(row.id); }
    }

    /** Two updates that land before the screen draws (a comment posted, then the server's copy of it) reach the list as they are. */
    @Test
    public void updatesQueuedBeforeTheScreenDrawsAreShownInOrder() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        DetectRecyclerAdapter<Row, Holder> adapter = new DetectRecyclerAdapter<Row, Holder>() {
            @Override public Holder onCreateViewHolder(ViewGroup parent, int type) { return new Holder(new TextView(parent.getContext())); }
        };
        list.setAdapter(adapter);
        screen.setContentView(list);
        // The first list gets time and a main looper run to settle, so only the two later updates
        // are pending together.
        adapter.setDataSource(Arrays.asList(new Row("a")));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        // No looper run happens between these two calls, so tmp is superseded by c1 before
        // anything is drawn.
        adapter.setDataSource(Arrays.asList(new Row("tmp"), new Row("a")));
        adapter.setDataSource(Arrays.asList(new Row("c1"), new Row("a")));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Without a measure and layout pass the RecyclerView has no children to count; 500 by 1000
        // pixels leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);

        // The first child is c1 from the last update, not tmp from the one before it.
        assertEquals(2, list.getChildCount());
        assertEquals("c1", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
