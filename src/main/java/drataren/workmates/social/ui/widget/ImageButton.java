/*
 * Combines an icon and a title in an inflated layout, styled from the ImageButton XML attributes.
 * setActive switches between full opacity with the active tint and half opacity with the default
 * tint or no tint. A default color of 0 means "no tint", both at setup and when going inactive.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.Image.ImageHelper;

public class ImageButton extends LinearLayout {
    private ImageView _image;
    private TextView _txtTitle;
    private int _activeColor;
    private int _defaultColor;
    private int _textColor;
    private boolean _isActive;

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init(context, attrs);
    }

    public void setActive(boolean isActive) {
        // Acts only on a change of state. Because _isActive starts false, a first setActive(false)
        // keeps full opacity and the setup tint.
        if (isActive != _isActive) {
            _isActive = isActive;
            setAlpha(_isActive ? 1f : 0.5f);
            if (_isActive) {
                ImageHelper.setFilterColor(_image, _activeColor);
            } else {
                // Going inactive restores the _defaultColor tint, or removes the filter if none is set.
                if (_defaultColor != 0) {
                    ImageHelper.setFilterColor(_image, _defaultColor);
                } else {
                    _image.setColorFilter(null);
                }
            }
        }
    }

    private void _init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_button_layout, this);
        _image = view.findViewById(R.id.image);
        _txtTitle = view.findViewById(R.id.txtTitle);

        float titleSize = 0;
        int gap = 0;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
            _txtTitle.setText(typedArray.getString(R.styleable.ImageButton_imgBtn_title));
            _image.setImageResource(typedArray.getResourceId(R.styleable.ImageButton_imgBtn_icon_id, 0));
            // Unset colors fall back to black for the active tint and to 0, meaning no tint, for
            // the default tint.
            _activeColor = typedArray.getColor(R.styleable.ImageButton_imgBtn_active_color, Color.BLACK);
            _defaultColor = typedArray.getColor(R.styleable.ImageButton_imgBtn_default_color, 0);

            gap = typedArray.getDimensionPixelOffset(R.styleable.ImageButton_imgBtn_gap, 0);

            _textColor = typedArray.getColor(R.styleable.ImageButton_imgBtn_title_color, Color.BLACK);
            // An absent title size gives -1, the marker tested below to keep the layout's own text
            // size.
            titleSize = typedArray.getDimension(R.styleable.ImageButton_imgBtn_title_size, -1);
            typedArray.recycle();
        }

        if (gap != 0) {
            // The gap becomes the icon's right margin, which spaces it from the title; the cast
            // expects the icon's params to be LinearLayout params.
            LayoutParams layoutParams = (LayoutParams) _image.getLayoutParams();
            layoutParams.setMargins(0, 0, gap, 0);
            _image.setLayoutParams(layoutParams);
        }

        if (titleSize != -1) {
            _txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        _txtTitle.setTextColor(_textColor);

        if (_defaultColor != 0) {
            ImageHelper.setFilterColor(_image, _defaultColor);
        }
    }
}
