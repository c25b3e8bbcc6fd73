/*
 * Reports its own height to an optional callback each time the framework calls onSizeChanged.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import rx.functions.Action1;

public class DetectHeightChangedLayout extends LinearLayout {
    private Action1<Integer> _onHeightChanged;

    public DetectHeightChangedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Passes the new height even when only the width changed; with no callback set, the change
        // is ignored.
        if (_onHeightChanged != null) {
            _onHeightChanged.call(h);
        }
    }

    public void setHeightChangedAction(Action1<Integer> onHeightChanged) {
        _onHeightChanged = onHeightChanged;
    }
}
