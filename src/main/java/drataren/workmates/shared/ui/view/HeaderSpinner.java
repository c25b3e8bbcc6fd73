/*
 * A Spinner that adds no behaviour of its own; its three constructors forward to Spinner's, so it
 * can be created in code or from layout XML with or without a default style.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class HeaderSpinner extends Spinner {

    public HeaderSpinner(Context context) {
        super(context);
    }

    public HeaderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
