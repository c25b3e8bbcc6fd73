/*
 * Checks under Robolectric that this package's R constants resolve at run time: the black color's
 * id, its value and entry name, and a layout that inflates and contains its progress bar.
 */
package drataren.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {
    @Test
    public void libraryIdsResolveInTheLinkedTable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0x7f060066, R.color.black);
        assertEquals(0xFF000000, context.getResources().getColor(R.color.black, null));
        assertEquals("black", context.getResources().getResourceEntryName(R.color.black));
        FrameLayout parent = new FrameLayout(context);
        // Inflating with a non-null parent attaches the layout to it, so findViewById on the
        // parent can reach progressBar.
        LayoutInflater.from(context).inflate(R.layout.loading_indicator, parent);
        assertNotNull(parent.findViewById(R.id.progressBar));
    }
}
