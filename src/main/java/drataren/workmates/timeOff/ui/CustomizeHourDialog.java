/*
 * Lets the user pick an hour amount on a TimePicker and reports it as a decimal number of hours.
 * In time-off mode the minute spinner holds indexes 0–3 shown as 00, 15, 30 and 45, so the
 * conversions multiply or divide the minute by 15; otherwise minutes are used as they are. setTime
 * and setDuration store the bounds and the starting value, the time-change listener snaps picks
 * back inside the bounds, Clear restores the starting value and Apply converts the pick and hands
 * it to the apply action.
 */
package drataren.workmates.timeOff.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;

import rx.functions.Action1;

/**
 * Dialog for picking an hour value with a time picker
 */
public class CustomizeHourDialog extends Dialog {

    private TextView _txtApply;
    private TextView _txtClear;
    private TextView _txtCancel;
    private TimePicker _timePicker;
    /**
     * The upper bound starts at Double.MAX_VALUE and the lower bound at 0, so no clamping happens
     * until a range is set.
     */
    private double _maxHour = Double.MAX_VALUE;
    private double _minHour;
    private Action1<Double> _applyAction;
    /**
     * Starting hour and minute that Clear restores; in time-off mode the minute is stored as a
     * quarter-hour index.
     */
    private int _selectHour = 0;
    private int _selectMinute = 0;
    private boolean _isTimeOff;

    public CustomizeHourDialog(Context context, boolean use24hour) {
        this(context, use24hour, true);
    }

    public CustomizeHourDialog(Context context, boolean use24hour, boolean isTimeOff) {
        super(context);

        init(use24hour, isTimeOff);
    }

    /**
     * Initiate or build the dialog view
     */
    private void init(boolean use24hour, boolean isTimeOff) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(R.color.transparent);

        setContentView(R.layout.customize_hour_dialog);

        _isTimeOff = isTimeOff;

        _txtApply = (TextView) findViewById(R.id.txtApply);
        _txtClear = (TextView) findViewById(R.id.txtClear);
        _txtCancel = (TextView) findViewById(R.id.txtCancel);

        _timePicker = (TimePicker) findViewById(R.id.timePicker);
        _timePicker.setIs24HourView(use24hour);
        /* For time off the minute picker only offers quarter-hour steps */
        try {
            // The minute spinner is found by the platform's internal id; if it is absent, the null
            // reference throws inside this try, the error is only logged and the minute picker
            // keeps its normal range.
            NumberPicker mPick = (NumberPicker) _timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            if (isTimeOff) {
                mPick.setMinValue(0);
                mPick.setMaxValue(3);
                String[] strSecond = new String[]{"00", "15", "30", "45"};
                mPick.setDisplayedValues(strSecond);
            }
            mPick.setOnValueChangedListener(null);
        } catch (Exception e) {
            LogHelper.INSTANCE.error(e);
        }

        // Clear returns the picker to the values last given to setTime or setDuration, or to 0:00
        // if neither was called.
        _txtClear.setOnClickListener(view -> {
            _timePicker.setHour(_selectHour);
            _timePicker.setMinute(_selectMinute);
        });
        _txtApply.setOnClickListener(view -> {
            if (_applyAction != null) {
                int hour = _timePicker.getHour();
                int minute = _timePicker.getMinute();

                if (!_isTimeOff) {
                    // Example: 1 hour 45 minutes gives 1 + 45/60 = 1.75.
                    _applyAction.call(hour + minute / 60.00d);
                } else {
                    // Here the minute is an index, so hour 2 with index 2 gives 2 + 30/60 = 2.5
                    // hours.
                    _applyAction.call(hour + (minute * 15) / 60.00d);
                }
            }

            dismiss();
        });
        _txtCancel.setOnClickListener(view -> dismiss());
        _timePicker.setOnTimeChangedListener((timePicker, of, i2) -> {
            // Factor that turns the picker's minute value into real minutes: 15 per index in
            // time-off mode, 1 otherwise.
            int time = _isTimeOff ? 15 : 1;

            // A pick below the minimum resets the picker to it; with _minHour 1.5 in time-off mode
            // this sets hour 1 and minute index (0.5 × 60) / 15 = 2, which shows as 30.
            if ((timePicker.getHour() + ((timePicker.getMinute() * time) / 60.00f)) < _minHour) {
                timePicker.setHour((int) _minHour);
                timePicker.setMinute((int) ((_minHour - (int) _minHour) * 60.0) / time);
            } else if ((timePicker.getHour() + ((timePicker.getMinute() * time) / 60.00f)) > _maxHour) {
                // A pick above _maxHour snaps back to it in the same way.
                timePicker.setHour((int) _maxHour);
                timePicker.setMinute((int) ((_maxHour - (int) _maxHour) * 60.0) / time);
            }
        });
        changeColorTimePicker(ShareHelper.INSTANCE.getColor(getContext(), R.color.text_header_color));
    }

    /**
     * Apply the given text color to the time picker's number pickers.
     */
    private void changeColorTimePicker(int color) {
        try {
            NumberPicker numberHour = (NumberPicker) _timePicker.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
            NumberPicker numberMinute = (NumberPicker) _timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            NumberPicker numberAMPM = (NumberPicker) _timePicker.findViewById(Resources.getSystem().getIdentifier("amPm", "id", "android"));
            //android 10
            if (Build.VERSION.SDK_INT >= 29) {
                numberHour.setTextColor(color);
                numberAMPM.setTextColor(color);
                numberMinute.setTextColor(color);
                changePickerTextColor(_timePicker, color);
            }
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }
    }

    // Change Color of Picker
    private void changePickerTextColor(ViewGroup parent, int color) {
        // Walks the view tree depth-first and recolors each TextView it finds.
        for (int i = 0; i <= parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                changePickerTextColor((ViewGroup) child, color);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Set on Apply button action listener
     */
    public void setApplyHourAction(Action1<Double> applyAction) {
        _applyAction = applyAction;
    }

    /**
     * Set time min-max range
     */
    public void setRangeTime(double minHour, double maxHour) {
        // Only stores the bounds; both bounds are enforced on the next time change.
        _maxHour = maxHour;
        _minHour = minHour;
    }

    /**
     * Sets the bounds and the starting value together; in time-off mode the minute is divided by
     * 15 and truncated, so 40 minutes becomes index 2, shown as 30.
     */
    public void setTime(double minHour, double maxHour, int hour, int minute) {
        int time = _isTimeOff ? 15 : 1;
        _maxHour = maxHour;
        _minHour = minHour;
        _selectHour = hour;
        _selectMinute = (int) ((float) minute / time);
        _timePicker.setHour(_selectHour);
        _timePicker.setMinute(_selectMinute);
    }

    /**
     * Set time default
     */
    public void setTime(int hour, int minute) {
        int time = _isTimeOff ? 15 : 1;
        _selectHour = hour;
        _selectMinute = (int) ((float) minute / time);
        _timePicker.setHour(_selectHour);
        _timePicker.setMinute(_selectMinute);
    }

    /**
     * Forces 24-hour display, so hours above 12 show without an AM/PM split, and converts the
     * minute to a quarter-hour index whatever the mode, e.g. 45 becomes 3.
     */
    public void setDuration(double minHour, double maxHour, int hour, int minute) {
        _timePicker.setIs24HourView(true);
        _maxHour = maxHour;
        _minHour = minHour;
        _selectHour = hour;
        _selectMinute = (int) ((float) minute / 15);
        _timePicker.setHour(_selectHour);
        _timePicker.setMinute(_selectMinute);
    }
}
