/*
 * Draws a row of page-indicator dots and highlights one of them. refresh rebuilds the dots for a
 * given count, and setCurrentItem moves the highlight. prevIndex remembers which dot to turn back
 * to gray.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class IndicatorDotBar extends LinearLayout {
    private final int _dotSize = UIHelper.convertDpToPx(this, 8);
    /**
     * Index of the highlighted dot, or -1 when none is highlighted. refresh resets it because the
     * old dots are removed.
     */
    private int prevIndex = -1;

    public IndicatorDotBar(Context context) {
        this(context, null);
    }

    public IndicatorDotBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDotBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Dots are drawn only for 2 to 12 items; any other count leaves the bar empty, so
     * setCurrentItem then does nothing. Each dot gets half its size as margin on both sides. For
     * example, 8 dp dots get 4 dp margins, so one dot is drawn every 16 dp.
     */
    public void refresh(int count) {
        prevIndex = -1;
        removeAllViews();

        if (count >= 2 && count <= 12) {
            int margin = _dotSize / 2;
            for (int i = 0; i < count; i++) {
                final View dot = new View(getContext());
                dot.setBackgroundResource(R.drawable.bg_dot_gray);

                final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(_dotSize, _dotSize);
                lp.setMargins(margin, 0, margin, 0);
                dot.setLayoutParams(lp);

                addView(dot);
            }
        }
    }

    /**
     * Out-of-range indices are ignored and the previous highlight stays. Otherwise the previous
     * dot is turned back to gray before the new one is highlighted.
     */
    public void setCurrentItem(int index) {
        if (index >= 0 && index < getChildCount()) {
            if (prevIndex > -1)
                getChildAt(prevIndex).setBackgroundResource(R.drawable.bg_dot_gray);

            getChildAt(index).setBackgroundResource(R.drawable.bg_dot_primary);
            prevIndex = index;
        }
    }
}
