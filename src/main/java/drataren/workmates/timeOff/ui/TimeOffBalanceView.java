/*
 * Compact row showing a balance type's name and its available time. bindBalance stores the item so
 * that a later tap can open TimeOffBalanceDetailActivity for it. finishLoading strips the
 * background from both text views. showSeparateLine toggles the divider.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.BalanceItem;

public class TimeOffBalanceView extends LinearLayout {
    private TextView _txtName;
    private TextView _txtHour;
    private View _separateLine;

    private BalanceItem _item;

    public TimeOffBalanceView(Context context) {
        this(context, null);
    }

    public TimeOffBalanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffBalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here, so _initialize runs exactly once per instance.
     */
    public TimeOffBalanceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _initialize(context);
    }

    private void _initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.time_off_balance_view, this);

        _txtName = (TextView) findViewById(R.id.txtName);
        _txtHour = (TextView) findViewById(R.id.txtHour);
        _separateLine = findViewById(R.id.separateLine);

        setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap that comes before bindBalance has stored an item does nothing.
                if (_item == null) {
                    return;
                }

                // The last argument is true when the balance has a usedDays value, meaning the
                // detail screen is told to work in days rather than hours.
                TimeOffBalanceDetailActivity.startActivity(getContext(), _item.typeId, _item.type, _item.usedDays != null);
            }
        });
    }

    public void finishLoading() {
        _txtName.setBackground(null);
        _txtHour.setBackground(null);
    }

    public void bindBalance(BalanceItem item) {
        this._item = item;
        this._txtName.setText(item.type);
        // Both available values are passed, and TimeOffHelper picks between days and hours.
        this._txtHour.setText(TimeOffHelper.getTimeString(getContext(), item.availableDays, item.availableHours));
    }

    public void showSeparateLine(boolean isShowed) {
        // GONE frees the divider's space, whereas INVISIBLE would keep the gap.
        _separateLine.setVisibility(isShowed ? VISIBLE : GONE);
    }
}
