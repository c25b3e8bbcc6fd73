/*
 * A RecyclerView subclass that only forwards the three standard view constructors to RecyclerView,
 * so it behaves as RecyclerView does and can be declared in XML layouts.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class AutoHideKeyboardRecyclerView extends RecyclerView {
    public AutoHideKeyboardRecyclerView(Context context) {
        super(context);
    }

    public AutoHideKeyboardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHideKeyboardRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
