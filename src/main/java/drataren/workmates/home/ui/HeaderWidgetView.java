/*
 * Compound header view that inflates its layout into itself and takes its title text from the
 * hwg_title XML attribute. All three shorter constructors chain into the four-argument one.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class HeaderWidgetView extends LinearLayout {
    private final TextView _txtTitle;
    private final TextView _txtAction;

    public HeaderWidgetView(Context context) {
        this(context, null);
    }

    public HeaderWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HeaderWidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Passing this as the root attaches the inflated children directly, so the lookups below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.view_widget_header, this);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtAction = findViewById(R.id.txtAction);

        // Views created in code have no attributes, so the title keeps whatever the layout sets.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderWidgetView);
            _txtTitle.setText(a.getString(R.styleable.HeaderWidgetView_hwg_title));
            // The TypedArray must be recycled once read.
            a.recycle();
        }
    }
}
