/*
 * Lists time-off types with single selection, tracked both by _typeId and by the holder last
 * marked selected. A click deselects the previous holder, selects the new one, records its type id
 * and passes the type item to the select action. Binding re-derives selection from _typeId, so
 * recycled rows stay correct.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.model.TimeOffTypeUIModel;

import rx.functions.Action1;

public class TimeOffTypeAdapter extends DetectChangesRecyclerAdapter<TimeOffTypeUIModel, TimeOffTypeViewHolder>
{
    private String _typeId;
    private TimeOffTypeViewHolder _selectHolder;
    private final Action1<TimeOffTypeItem> _selectAction;

    public TimeOffTypeAdapter(Action1<TimeOffTypeItem> action, String typeId)
    {
        super();
        _selectAction = action;
        _typeId = typeId;
    }

    @Override
    protected boolean isMatchedFilter(TimeOffTypeUIModel model, String key)
    {
        // Inactive types are dropped before the base filter on the key is applied.
        return model.item.isActive && super.isMatchedFilter(model, key);
    }

    @Override
    protected int onSort(TimeOffTypeUIModel leaveA, TimeOffTypeUIModel leaveB)
    {
        // Every pair compares equal, so this sort imposes no order of its own.
        return 0;
    }

    @Override
    public TimeOffTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_off_type_item_view, parent, false);
        TimeOffTypeViewHolder holder = new TimeOffTypeViewHolder(view);
        holder.setClickAction((viewHolder, typeId) -> {
            if (_selectHolder != null && _selectHolder != viewHolder)
            {
                _selectHolder.setSelected(false);
            }

            viewHolder.setSelected(true);
            _typeId = typeId;
            _selectHolder = viewHolder;
            if (_selectAction != null)
            {
                TimeOffTypeUIModel type = viewHolder.getModel();
                // A holder with no bound model reports null to the action.
                _selectAction.call(type == null ? null : type.item);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(TimeOffTypeViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        TimeOffTypeUIModel item = getItem(position);
        // A recycled holder that no longer shows the selected type is unchecked; the matching one
        // becomes _selectHolder.
        if (item != null && StringHelper.equals(item.item.typeId, _typeId))
        {
            _selectHolder = holder;
            holder.setSelected(true);
        }
        else
        {
            holder.setSelected(false);
        }
    }
}
