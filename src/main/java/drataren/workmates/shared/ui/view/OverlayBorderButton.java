/*
 * A button-like row that inflates btn_overlay_view and fills its icon and label from the
 * action_icon and action_text XML attributes. Its members offer no way to change them after
 * construction.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class OverlayBorderButton extends LinearLayout {
    private ImageView _imgIcon;
    private TextView _txtAction;

    public OverlayBorderButton(Context context) {
        this(context, null);
    }

    public OverlayBorderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayBorderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.btn_overlay_view, this);

        _imgIcon = findViewById(R.id.imgIcon);
        _txtAction = findViewById(R.id.txtAction);

        // Without attributes, the icon and text stay as the layout defines them. A missing icon
        // attribute passes id 0, which leaves the ImageView with no image, and a missing text
        // gives null, which TextView shows as empty.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OverlayBorderButton);
            _imgIcon.setImageResource(array.getResourceId(R.styleable.OverlayBorderButton_action_icon, 0));
            _txtAction.setText(array.getString(R.styleable.OverlayBorderButton_action_text));
            array.recycle();
        }
    }
}
