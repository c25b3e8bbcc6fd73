/*
 * Tracks how much horizontal room a row of tag children leaves free after layout, so callers can
 * ask whether a tag of a given width still fits.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TagGroupView extends LinearLayout {
    public int remainWidth;

    public TagGroupView(Context context) {
        this(context, null);
    }

    public TagGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Free width is own width minus each child's width, with margins and padding not counted:
        // 1000 with children 300 and 250 leaves 450. It stays 0 until the first layout.
        remainWidth = r - l;

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            remainWidth -= view.getWidth();
        }
    }

    public boolean canAdd(int width) {
        return width <= remainWidth;
    }
}
