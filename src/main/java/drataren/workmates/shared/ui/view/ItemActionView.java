/*
 * Inflates item_action_view into an icon plus label row. The icon, text and optional icon tint are
 * read from XML attributes, and setIcon and setText change the icon and text afterwards.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;

public class ItemActionView  extends LinearLayout {
    private final TextView _txtText;
    private final TransformImage _imgIcon;

    public ItemActionView(Context context) {
        this(context, null);
    }

    public ItemActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_action_view, this);

        _txtText = findViewById(R.id.txtText);
        _imgIcon = findViewById(R.id.imgIcon);

        // Without attributes the icon and text stay as the layout defines them. A missing icon
        // attribute gives resource id 0 and a missing text gives null.
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemActionView);
            final int color = ta.getColor(R.styleable.ItemActionView_item_color, 0);
            _imgIcon.setImageResource(ta.getResourceId(
                    R.styleable.ItemActionView_item_icon, 0));
            _txtText.setText(ta.getString(R.styleable.ItemActionView_item_text));

            // A colour of 0 means no tint, so a fully transparent tint cannot be set through the
            // attribute.
            if (color != 0)
                _imgIcon.setColorFilter(color);

            ta.recycle();
        }
    }

    public void setIcon(int icon) {
        _imgIcon.setImageResource(icon);
    }

    public void setText(String text) {
        _txtText.setText(text);
    }
}
