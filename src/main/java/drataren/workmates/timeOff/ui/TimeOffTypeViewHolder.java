/*
 * Shows one time-off type row with its name, remaining balance and a check mark, and forwards
 * clicks with this holder and the type id to the action set by setClickAction.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.model.TimeOffTypeUIModel;

import rx.functions.Action2;

public class TimeOffTypeViewHolder extends RecyclerViewHolder<TimeOffTypeUIModel>
{
    private TextView _txtName, _txtHour;
    private View _imgChecked, _imgUnChecked;
    private Action2<TimeOffTypeViewHolder, String> _clickAction;

    public TimeOffTypeViewHolder(View itemView)
    {
        super(itemView);
    }

    public TimeOffTypeUIModel getModel()
    {
        return model;
    }

    @Override
    protected void onInitialize()
    {
        _txtName = (TextView) findViewById(R.id.txtName);
        _txtHour = (TextView) findViewById(R.id.txtHour);
        _imgChecked = findViewById(R.id.imgChecked);
        _imgUnChecked = findViewById(R.id.imgUnChecked);

        itemView.setOnClickListener((view) ->
        {
            // Clicks before a model is bound, or with no action set, are ignored.
            if (_clickAction != null && model != null)
            {
                _clickAction.call(this, model.item.typeId);
            }
        });
    }

    @Override
    public void onBindData(TimeOffTypeUIModel model)
    {
        _txtName.setText(model.item.typeName);

        // Days take precedence over hours. With currentDays set, ShareHelper.isPlural picks the
        // singular or plural remaining-days string, which is filled with the decimal text;
        // otherwise the hour string built from currentHours is used.
        if (model.currentDays != null)
        {
            String format = itemView.getContext().getString(ShareHelper.INSTANCE.isPlural(model.currentDays.doubleValue()) ? R.string.days_remaining : R.string.day_remaining);
            _txtHour.setText(String.format(format, StringHelper.getDecimalString(model.currentDays)));
        }
        else
        {
            String hour = StringHelper.getHourString(itemView.getContext(), model.currentHours);
            _txtHour.setText(String.format(itemView.getContext().getString(R.string.text_remaining), hour));
        }

        // The balance text is hidden when neither days nor hours are known.
        UIHelper.setVisibility(_txtHour, model.currentDays != null || model.currentHours != null);
    }

    public void setSelected(boolean selected)
    {
        // Only one of the two icons is visible; the other is GONE rather than INVISIBLE, so it
        // takes no space.
        _imgChecked.setVisibility(selected ? View.VISIBLE : View.GONE);
        _imgUnChecked.setVisibility(selected ? View.GONE : View.VISIBLE);
    }

    public void setClickAction(Action2<TimeOffTypeViewHolder, String> action)
    {
        _clickAction = action;
    }
}
