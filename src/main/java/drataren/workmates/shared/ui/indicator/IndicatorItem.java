/*
 * Shows one of its first two children depending on focus: child 0 when unfocused and child 1 when
 * focused, with the other one hidden. The state is stored and reapplied on attach, because with
 * fewer than two children setFocus only records it.
 */
package drataren.workmates.shared.ui.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class IndicatorItem extends FrameLayout {
    private boolean _isFocus;

    public IndicatorItem(Context context) {
        super(context);
    }

    public IndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setFocus(_isFocus);
    }

    public void setFocus(boolean focus) {
        _isFocus = focus;
        // gone and visibility are child indices, so focus true makes child 1 visible and child 0
        // gone.
        int gone = focus ? 0 : 1;
        int visibility = focus ? 1 : 0;

        if (getChildCount() < 2) {
            return;
        }

        if (visibility < getChildCount()) {
            getChildAt(visibility).setVisibility(View.VISIBLE);
            // The shown child is marked selected, while the hidden one's selected state is left as
            // it was.
            getChildAt(visibility).setSelected(true);
        }
        if (gone < getChildCount()) {
            getChildAt(gone).setVisibility(View.GONE);
        }
    }
}
