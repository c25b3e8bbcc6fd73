/*
 * Shows an icon, a title and a number from an inflated layout. The icon, the title and the
 * number's color come from the OutTodayStatus XML attributes. The number itself is filled in later
 * through setNumber.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class OutTodayStatusView extends LinearLayout {
    private TextView _txtNumber;
    public OutTodayStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.out_today_status, this);
        _txtNumber = findViewById(R.id.txtNumber);

        // Without attributes, nothing beyond the inflated layout is styled.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OutTodayStatus);
        _txtNumber.setTextColor(typedArray.getColor(R.styleable.OutTodayStatus_out_today_status_textColor, 0));

        ImageView imgIcon = findViewById(R.id.imgIcon);
        imgIcon.setImageResource(typedArray.getResourceId(R.styleable.OutTodayStatus_out_today_status_icon, 0));

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(typedArray.getText(R.styleable.OutTodayStatus_out_today_status_title));
        typedArray.recycle();
    }

    public void setNumber(int number) {
        // Writes the count in decimal with String.valueOf, so 12 shows as "12" and -1 as "-1".
        _txtNumber.setText(String.valueOf(number));
    }
}
