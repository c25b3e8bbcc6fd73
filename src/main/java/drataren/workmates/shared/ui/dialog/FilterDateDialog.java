/*
 * Shows a single-choice list of date filter types and, for the custom type, hands off to a
 * separate date-range picker. Subclasses supply the rows through addHolders, plus the default
 * type, the custom type and what happens on a preset pick. The constructor checks the default row
 * and wires the picker's back, cancel and apply callbacks. Both a preset pick and a custom range
 * end in _apply, which reports the type and a SelectTimeOffModel to the registered action and
 * closes the list. customModel keeps the last applied custom range so the picker can be reset to
 * it.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;

import java.util.Date;

import drataren.workmates.recruit.ui.RecruitDateDialog;
import drataren.workmates.recruit.ui.SelectDateDialog;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public abstract class FilterDateDialog<T> extends SingleFilterDialog<T>
{
    /**
     * Type whose row is currently checked; it is compared by reference with selected keys.
     */
    protected T currentType;
    protected final SelectDateDialog _dateDialog;
    protected Action2<T, SelectTimeOffModel> _applyAction;
    /**
     * Copy of the range last applied through the picker, or null while a preset type is active; it
     * is handed back to the picker on back or cancel.
     */
    protected SelectTimeOffModel customModel;

    public FilterDateDialog(Context context)
    {
        super(context);

        this.currentType = this.getDefaultType();

        // addHolders runs before selectKey so the default row exists to be checked. It also runs
        // before _dateDialog is assigned, so subclass code there cannot use the picker.
        this.addHolders();

        this.selectKey(this.currentType);

        UIHelper.setVisibility(this.txtBack, false);

        this._dateDialog = new SelectDateDialog(context);

        this._dateDialog.setBackAction(new Action0()
        {
            @Override
            public void call()
            {
                // Back from the picker resets it to the last applied range and reopens this list
                // if it is hidden.
                _dateDialog.setModel(customModel);
                if (!isShowing()) show();
            }
        });

        this._dateDialog.setCancelAction(new Action0()
        {
            @Override
            public void call()
            {
                _dateDialog.setModel(customModel);
                dismiss();
            }
        });

        this._dateDialog.setApplyAction(new Action1<SelectTimeOffModel>()
        {
            @Override
            public void call(SelectTimeOffModel model)
            {
                if (model != null)
                {
                    currentType = getCustomType();
                    customModel = new SelectTimeOffModel();
                    // Stores new Date copies instead of the picker's own instances, so later
                    // changes to the picker's dates do not alter the saved range.
                    customModel.end = (model.end != null)? new Date(model.end.getTime()) : null;
                    customModel.start = (model.start != null) ? new Date(model.start.getTime()) : null;

                    // The reported model keeps the raw start but passes the end through
                    // DateTimeHelper.getEndDate; the row description below is built from this
                    // adjusted model.
                    SelectTimeOffModel newModel = new SelectTimeOffModel(model.start, DateTimeHelper.getEndDate(model.end));

                    selectKey(currentType);
                    _apply(currentType, newModel);
                    selectDesc(currentType, String.format("%s - %s",
                            DateTimeHelper.getNormalDate(newModel.start),
                            DateTimeHelper.getNormalDate(newModel.end)));
                }
            }
        });
    }

    @Override
    protected final void onItemSelected(T selectedType)
    {
        // A tap on the custom row opens the picker instead of applying; the list stays until the
        // picker applies or cancels.
        if (selectedType == RecruitDateDialog.DateType.CUSTOM)
        {
            this._dateDialog.show();
        }
        else if (selectedType != null && selectedType != this.currentType)
        {
            // A preset filter starts with only its end set, to today's date without time;
            // onSelected lets the subclass fill in the rest for the chosen type.
            SelectTimeOffModel filterModel = new SelectTimeOffModel();
            filterModel.end = DateTimeHelper.getDateWithoutTime(new Date());

            this.onSelected(selectedType, filterModel);

            this.currentType = selectedType;
            this.customModel = null;

            // Clearing the description and customModel, then passing null to the picker, means a
            // later custom pick starts empty.
            this.selectDesc(null, null);
            this.selectKey(this.currentType);
            this._apply(this.currentType, filterModel);
            this._dateDialog.setModel(this.customModel);
        }
        else
        {
            // Tapping the already active preset, or a row with a null key, just closes without
            // reapplying.
            this.dismiss();
        }
    }

    private void _apply(T dateType, SelectTimeOffModel model)
    {
        if (this._applyAction != null) this._applyAction.call(dateType, model);

        this.dismiss();
    }

    public void reset()
    {
        this.currentType = this.getDefaultType();
        this._dateDialog.setModel(null);

        this.selectKey(this.currentType);

        this.customModel = null;
    }

    public void showDialog()
    {
        // Reopens whichever view matches the active filter: the picker while a custom range is
        // applied, otherwise the list.
        if (this.currentType != this.getCustomType())
        {
            this.show();
        }
        else
        {
            this._dateDialog.show();
        }
    }

    public void setTitle(String title)
    {
        this.txtTitle.setText(title);
    }

    public void setApplyAction(Action2<T, SelectTimeOffModel> applyAction)
    {
        this._applyAction = applyAction;
    }

    protected abstract void addHolders();
    protected abstract T getDefaultType();
    protected abstract T getCustomType();
    protected abstract void onSelected(T selected, SelectTimeOffModel model);
}
