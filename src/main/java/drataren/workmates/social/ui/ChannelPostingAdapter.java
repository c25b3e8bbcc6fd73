/*
 * A channel-picker adapter that allows one selected row at a time. It stores the selected group
 * and the holder currently drawn as selected. A tap clears the previous holder's mark when a
 * different group is picked, stores the new pick and forwards it to _selectAction. Each bind
 * redraws the selection mark and the posting-type description. Rows are ordered by most recent
 * post, then by name.
 */
package drataren.workmates.social.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.PostingType;

import rx.functions.Action1;
import rx.functions.Action2;

public class ChannelPostingAdapter extends DetectChangesRecyclerAdapter<GroupUIModel, ChannelPostingViewHolder> {
    private PostingType _postingType;
    private boolean _showSelected;
    private Group _selectedGroup;
    /**
     * This is the holder currently drawn as selected. It is updated both on tap and whenever a
     * bind finds the selected group, because recycled holders change rows.
     */
    private ChannelPostingViewHolder _lastSelected;
    private Action1<Group> _selectAction;

    public ChannelPostingAdapter(boolean showSelected) {
        _showSelected = showSelected;
    }

    @Override
    public ChannelPostingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChannelPostingViewHolder viewHolder = new ChannelPostingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_posting_item_view, parent, false));
        viewHolder.setShowSelected(_showSelected);
        viewHolder.setSelectAction(new Action2<ChannelPostingViewHolder, Group>() {
            @Override
            public void call(ChannelPostingViewHolder viewHolder, Group selectedGroup) {
                if (selectedGroup == null) {
                    return;
                }
                // The old mark is removed only when the picked id differs from the stored one, so
                // tapping the already selected group keeps its mark.
                if (_lastSelected != null && !StringHelper.equals(selectedGroup.id, _selectedGroup != null ? _selectedGroup.id : null)) {
                    _lastSelected.removeSelected();
                }
                _selectedGroup = selectedGroup;
                _lastSelected = viewHolder;
                if (_selectAction != null) {
                    _selectAction.call(selectedGroup);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChannelPostingViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        GroupUIModel current = getItem(position);
        // Selection is matched by id, so a rebuilt Group object with the same id still shows as
        // selected.
        boolean selected = _selectedGroup != null && current != null && StringHelper.equals(current.group.id, _selectedGroup.id);
        holder.bindDescription(_postingType);
        holder.bindSelected(selected);
        if (selected)
            _lastSelected = holder;
    }

    @Override
    protected int onSort(GroupUIModel arg1, GroupUIModel arg2) {
        // The arguments are swapped so that newer lastPostedOn values sort first: a group posted
        // yesterday comes before one posted last week. Equal dates fall back to ascending name
        // order.
        int result = DateTimeHelper.compareDate(arg2.group.lastPostedOn, arg1.group.lastPostedOn);
        if (result != 0)
            return result;

        return LocalizeUtil.compare(arg1.group.name, arg2.group.name);
    }

    public void setSelectAction(Action1<Group> selectAction) {
        this._selectAction = selectAction;
    }

    /**
     * This does not redraw. The new selection shows when the rows are next bound, as in the
     * dialog, which sets it before any data arrives.
     */
    public void updateSelectedGroup(Group selectedGroup) {
        _selectedGroup = selectedGroup;
    }

    public void setPostingTo(PostingType postingType) {
        // The reference check, which also matches when both values are null, skips a full redraw
        // when nothing changed.
        if (_postingType == postingType)
            return;

        this._postingType = postingType;

        notifyDataSetChanged();
    }

    /**
     * Clears both the posting type and the selection, then rebinds every row so that no row keeps
     * its mark.
     */
    public void clearSelected() {
        _postingType = null;
        _selectedGroup = null;
        notifyDataSetChanged();
    }
}
