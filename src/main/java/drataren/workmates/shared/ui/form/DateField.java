/*
 * A text field whose value is a day picked from a dialog rather than typed. The calendar `_cal`
 * holds the picked day. The dialog's OK button copies the picker's day into it and writes the
 * formatted text, and Clear empties the text. Showing the dialog loads the calendar's day back
 * into the picker. A touch release (when enabled) or gaining focus opens the dialog.
 */
package drataren.workmates.shared.ui.form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class DateField extends TextField
{
    public final static String DATE_PATTERN = "MMMM dd yyyy";

    /**
     * Holds the current time after construction or Clear, so it only counts as a value while the
     * text is non-empty.
     */
    private Calendar _cal;
    private DatePickerDialog _datePickerDialog;
    /**
     * Mirrors `enableText`; only the touch listener reads it.
     */
    private boolean _enable = true;

    public DateField(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        _init(context);
    }

    //region Public Functions

    public Date getDateValue()
    {
        // Emptiness of the text decides the result, so after Clear this returns null even though
        // `_cal` still holds a time.
        return StringHelper.isEmpty(text.getText().toString()) ? null : _cal.getTime();
    }

    public DateField setDateValue(Date value)
    {
        // A null value is ignored, leaving the previous date and text in place.
        if (value != null)
        {
            _cal.setTime(value);

            setDateText();
        }

        return this;
    }

    public DateField setMaxDate(long value)
    {
        _datePickerDialog.getDatePicker().setMaxDate(value);
        return this;
    }

    //endregion

    //region Private Functions

    private void _init(Context context)
    {
        // Starting from the current time makes the picker open on today.
        _cal = Calendar.getInstance();

        if (UIHelper.isDarkMode())
        {
            _datePickerDialog = new DatePickerDialog(context, R.style.AlertDialogTheme, null, _cal.get(Calendar.YEAR), _cal.get(Calendar.MONTH), _cal.get(Calendar.DAY_OF_MONTH));
            _datePickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else {
            _datePickerDialog = new DatePickerDialog(context, null, _cal.get(Calendar.YEAR), _cal.get(Calendar.MONTH), _cal.get(Calendar.DAY_OF_MONTH));
        }

        // With a null date-set listener, only `_onOk` reads the picker's chosen day.
        _datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), _onCancel);
        _datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), _onOk);
        _datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.clear), _onClear);

        _datePickerDialog.setOnShowListener(_onShow);

        text.setOnFocusChangeListener(_onFocusChange);
        text.setOnTouchListener(_onTouch);
    }

    private void setDateText()
    {
        text.setText(DateTimeHelper.formatDateWithOrdinal(_cal.getTime()));
    }
    //endregion

    @Override
    public void enableText(boolean value)
    {
        super.enableText(value);

        _enable = value;
    }

    //region Event Listener

    private DialogInterface.OnClickListener _onCancel = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            _datePickerDialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener _onClear = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            text.setText("");
            // Resetting to now makes the next opening of the dialog show today instead of the
            // cleared day.
            _cal = Calendar.getInstance();
        }
    };

    private DialogInterface.OnClickListener _onOk = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            DatePicker datePicker = _datePickerDialog.getDatePicker();
            // Zeroing the time makes two picks of the same day give equal `Date` values.
            _cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
            _cal.set(Calendar.MILLISECOND, 0);
            setDateText();
        }
    };

    private DialogInterface.OnShowListener _onShow = new DialogInterface.OnShowListener()
    {
        @Override
        public void onShow(DialogInterface dialog)
        {
            // Syncing on each show discards spinner changes left by a Cancel and shows any date
            // set through `setDateValue`.
            _datePickerDialog.getDatePicker().updateDate(_cal.get(Calendar.YEAR), _cal.get(Calendar.MONTH), _cal.get(Calendar.DAY_OF_MONTH));
        }
    };

    private View.OnTouchListener _onTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (_enable && event.getAction() == MotionEvent.ACTION_UP)
            {
                if (!_datePickerDialog.isShowing())
                    _datePickerDialog.show();
            }

            // Returning true consumes every touch, so the text never gets a cursor or keyboard
            // from touching it.
            return true;
        }
    };

    private View.OnFocusChangeListener _onFocusChange = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                if (!_datePickerDialog.isShowing())
                {
                    _datePickerDialog.show();
                    // Dropping focus right after showing lets the next focus gain open the dialog
                    // again.
                    text.clearFocus();
                }
            }
        }
    };

    //endregion
}
