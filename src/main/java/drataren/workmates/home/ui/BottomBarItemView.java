/*
 * A single bottom bar entry: it inflates its own layout, reads its icon and label from XML
 * attributes, and exposes label and icon tinting, a notification dot toggle and a numeric badge.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;

public class BottomBarItemView extends LinearLayout
{
    private View           _notificationView;
    private TextView       _txtNotification;
    private TextView       _txtText;
    private TransformImage _imgIcon;

    public BottomBarItemView(Context context)
    {
        this(context, null);
    }

    public BottomBarItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BottomBarItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors all chain to this one, so inflation and view lookup happen once on
     * every path.
     */
    public BottomBarItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.bottom_bar_item_view, this);

        _notificationView = findViewById(R.id.notificationView);
        _txtNotification = (TextView) findViewById(R.id.txtNotification);
        _txtText = (TextView) findViewById(R.id.txtText);
        _imgIcon = (TransformImage) findViewById(R.id.imgIcon);

        // Attributes are read only when the view comes from XML; a code-built item starts with no
        // icon or text, and a missing icon attribute passes resource id 0.
        if(attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItemView);

            int id = typedArray.getResourceId(R.styleable.BottomBarItemView_bottom_bar_icon, 0);

            _imgIcon.setImageResource(id);
            _txtText.setText(typedArray.getString(R.styleable.BottomBarItemView_bottom_bar_text));

            // The TypedArray is recycled after both values are read.
            typedArray.recycle();
        }
    }

    public void changeColor(int color)
    {
        _txtText.setTextColor(color);
        // Text and icon are tinted with the same color so the selected and normal states look
        // consistent.
        _imgIcon.setTransformColor(color);
    }

    public void showNotification(boolean show)
    {
        _notificationView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNotificationCount(int count)
    {
        // A count of 0 or less hides the badge; anything above 99 shows "99", so 150 gives "99"
        // and 5 gives "5".
        _txtNotification.setVisibility(count > 0 ? VISIBLE : GONE);
        _txtNotification.setText(count > 99 ? "99" : String.valueOf(count));
    }
}
