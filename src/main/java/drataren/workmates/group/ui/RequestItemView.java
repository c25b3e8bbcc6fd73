/*
 * Compound row that inflates request_item_view into itself, takes its icon and label from XML
 * attributes, and shows a count badge only when the badge is enabled and the count is positive.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;

public class RequestItemView extends LinearLayout {
    private final TextView _txtNumber;
    private final TextView _txtText;
    private final TransformImage _imgIcon;
    /**
     * Set by showNumber; setNumber also checks it, so a positive count stays hidden while the
     * badge is disabled.
     */
    private boolean _showNumber;

    public RequestItemView(Context context) {
        this(context, null);
    }

    public RequestItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors chain here; with null attrs, as from code, the icon and label keep
     * their layout defaults.
     */
    public RequestItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.request_item_view, this);
        _txtNumber = findViewById(R.id.txtNumber);
        _txtText = findViewById(R.id.txtText);
        _imgIcon = findViewById(R.id.imgIcon);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RequestItemView);
            // Without rq_icon the resource id falls back to 0.
            _imgIcon.setImageResource(ta.getResourceId(R.styleable.RequestItemView_rq_icon, 0));
            _txtText.setText(ta.getString(R.styleable.RequestItemView_rq_text));
            ta.recycle();
        }
    }

    public void showNumber(boolean show) {
        _showNumber = show;
        // Enabling shows the badge with whatever text it already holds, even a previous zero.
        _txtNumber.setVisibility(_showNumber ? VISIBLE : GONE);
    }

    public void setNumber(int number) {
        _txtNumber.setText(String.valueOf(number));
        // For example, setNumber(3) shows "3" only after showNumber(true), and setNumber(0) hides
        // the badge even when enabled.
        _txtNumber.setVisibility(_showNumber && number > 0 ? VISIBLE : GONE);
    }
}
