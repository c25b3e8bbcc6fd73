/*
 * A date-range filter dialog offering no range, today, the last 7 days, the last 30 days, or a
 * custom range picked in a nested SelectDateDialog. A preset is turned into start and end dates
 * from the start of today and is handed with its type to the apply callback, then the dialog
 * closes. Choosing custom opens the nested dialog, whose apply action stores a copy of the range,
 * marks CUSTOM as current and reports the range. _currentType and _customModel record what was
 * last applied, and showDialog uses them to reopen the matching dialog.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.shared.ui.dialog.SingleFilterDialog;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public class RecruitDateDialog extends SingleFilterDialog<RecruitDateDialog.DateType> {
    public enum DateType
    {
        NONE,
        TODAY,
        SEVEN_DAY,
        THIRTY_DAY,
        CUSTOM,
    }
    private final SelectDateDialog _dateDialog;

    public RecruitDateDialog(Context context) {
        super(context);
        _dateDialog=new SelectDateDialog(context);
        // The back control is hidden here; back navigation exists only in the nested date dialog,
        // whose back action reshows this one.
        UIHelper.setVisibility(txtBack, false);

        addHolder(DateType.NONE, context.getString(R.string.none), true);
        addHolder(DateType.TODAY, context.getString(R.string.Within_Today), true);
        addHolder(DateType.SEVEN_DAY, String.format(context.getString(R.string.Within_the_last_number_days), 7), true);
        addHolder(DateType.THIRTY_DAY, String.format(context.getString(R.string.Within_the_last_number_days), 30), true);
        addHolder(DateType.CUSTOM, context.getString(R.string.Custom_Date), false);
        selectKey(DateType.NONE);


        _dateDialog.setBackAction(new Action0() {
            @Override
            public void call() {
                // Restores the nested dialog to the last applied custom range, discarding
                // unapplied picks; if no custom range was applied, _customModel is null and the
                // nested selection is cleared.
                _dateDialog.setModel(_customModel);
                if(!isShowing())
                    show();
            }
        });
        _dateDialog.setCancelAction(new Action0() {
            @Override
            public void call() {
                _dateDialog.setModel(_customModel);
                dismiss();
            }
        });
        _dateDialog.setApplyAction(new Action1<SelectTimeOffModel>() {
            @Override
            public void call(SelectTimeOffModel selectTimeOffModel) {
                // A null model is ignored, leaving the current type and range unchanged.
                if(selectTimeOffModel!=null)
                {
                    _currentType=DateType.CUSTOM;

                    //set low level not reference
                    _customModel=new SelectTimeOffModel();
                    _customModel.end=selectTimeOffModel.end!=null?new Date(selectTimeOffModel.end.getTime()):null;
                    _customModel.start=selectTimeOffModel.start!=null?new Date(selectTimeOffModel.start.getTime()):null;

                    // Only the reported range has its end passed through getEndDate; _customModel
                    // keeps the raw picks so the nested dialog reopens showing exactly what was
                    // chosen.
                    SelectTimeOffModel model=new SelectTimeOffModel(selectTimeOffModel.start, DateTimeHelper.getEndDate(selectTimeOffModel.end));
                    selectKey(DateType.CUSTOM);
                    _apply(DateType.CUSTOM, model);
                    selectDesc(DateType.CUSTOM, String.format("%s - %s", DateTimeHelper.getNormalDate(model.start), DateTimeHelper.getNormalDate(model.end)));
                }
            }
        });
    }

    @Override
    protected void onItemSelected(DateType dateType) {
        // CUSTOM always opens the nested dialog, even when it is already current, so an applied
        // range can be edited.
        if(dateType==DateType.CUSTOM)
        {
            _dateDialog.show();
        }
        else if(dateType!=null && dateType!=_currentType)
        {
            Date end=null, start=null;
            // Any preset drops the stored custom range; the nested dialog is cleared to match
            // further down.
            _customModel=null;
            // Every preset starts from today at its start; SEVEN_DAY asks addDateByDay for seven
            // days before that, and THIRTY_DAY for thirty, with the end always getEndDate(today).
            Date today=DateTimeHelper.getDateWithoutTime(new Date());

            switch (dateType)
            {
                case NONE:
                    end=start=null;
                    break;
                case TODAY:
                    end=DateTimeHelper.getEndDate(today);
                    start=today;
                    break;
                case SEVEN_DAY:
                    end=DateTimeHelper.getEndDate(today);
                    start=DateTimeHelper.addDateByDay(today, -7);
                    break;
                case THIRTY_DAY:
                    end=DateTimeHelper.getEndDate(today);;
                    start=DateTimeHelper.addDateByDay(today, -30);
                    break;
            }

            _currentType=dateType;
            // Clears the description shown under the custom item, since a preset now replaces the
            // custom range.
            selectDesc(null, null);
            selectKey(_currentType);
            _dateDialog.setModel(_customModel);
            _apply(dateType, new SelectTimeOffModel(start, end));

        }
        else
        {
            dismiss();
        }
    }
    /**
     * Dismisses whether or not an apply callback is set.
     */
    private void _apply(DateType type, SelectTimeOffModel model)
    {
        if(_applyAction!=null)
            _applyAction.call(type, model);
        dismiss();
    }
    /**
     * Only resets state and the UI; the apply callback is not told about the reset.
     */
    public void reset()
    {
        _customModel=null;
        selectDesc(null, null);
        selectKey(DateType.NONE);
        _dateDialog.setModel(null);
        _currentType=DateType.NONE;
    }

    public void showDialog()
    {
        if(_currentType!=DateType.CUSTOM)
            show();
        else
            _dateDialog.show();
    }

    public void setTitle(String title)
    {
        txtTitle.setText(title);
    }

    /**
     * Last applied type, used to skip reapplying the same preset and to choose which dialog
     * showDialog opens.
     */
    private DateType _currentType=DateType.NONE;
    /**
     * Copies of the last applied custom dates, or null when no custom range is in effect.
     */
    private SelectTimeOffModel _customModel;
    private Action2<DateType, SelectTimeOffModel> _applyAction;
    public void setApplyAction(Action2<DateType, SelectTimeOffModel> applyAction) {
        this._applyAction = applyAction;
    }


}
