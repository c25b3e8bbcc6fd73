/*
 * Adapter for a list of channels. It sorts the most recently visited channel first and breaks ties
 * by name and then by id. The search filter is a case-insensitive substring match on the channel
 * name. Each view holder gets the my-group flag, the channel-enabled setting read once at
 * construction, and the click callback.
 */
package drataren.workmates.group.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action1;

public class GroupListAdapter extends DetectChangesRecyclerAdapter<GroupUIModel, GroupViewHolder> {
    private final boolean _isMyGroup;
    private final boolean _isAdminChannel;
    private final Action1<GroupUIModel> _onGroupClick;

    public GroupListAdapter(boolean isMyGroup, Action1<GroupUIModel> onGroupClick) {
        this._isMyGroup = isMyGroup;
        this._onGroupClick = onGroupClick;
        this._isAdminChannel = SettingStore.instance.isChannelEnabled();
    }

    @Override
    protected int onSort(GroupUIModel model1, GroupUIModel model2) {
        // The arguments are swapped so later visit dates sort first; for example, a group visited
        // yesterday comes before one visited last week.
        int compare = DateHelper.INSTANCE.compare(model2.group.lastVisitedOn, model1.group.lastVisitedOn);

        if (compare == 0)
            compare = LocalizeUtil.compare(model1.group.name, model2.group.name);

        // Falling back to the id gives two groups with the same date and name a stable order.
        if (compare == 0)
            compare = LocalizeUtil.compare(model1.group.id, model2.group.id);

        return compare;
    }

    @Override
    protected boolean isMatchedFilter(GroupUIModel model, String textSearch) {
        // An empty search matches every item, even a null model; otherwise the model and its group
        // must be non-null for the name to be compared in lower case.
        return StringHelper.isEmpty(textSearch) || model != null && model.group != null && model.group.name.toLowerCase().contains(textSearch.toLowerCase());
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupViewHolder holder = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item_view, parent, false), _isMyGroup, _isAdminChannel);
        holder.setOnItemClickListener(_onGroupClick);
        return holder;
    }
}
