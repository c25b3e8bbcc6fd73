/*
 * Feeds a recycler list that mixes header rows with no organization and sub rows that carry one,
 * and tracks the selection as a map from type to organization ids. Callers seed the map with
 * updateSelectedItems and read it back with getSelectedItems. A header checkbox selects or clears
 * every organization of its type, while sub rows toggle a single id. After each change, the
 * adapter refreshes the affected recorded holders directly and then calls the selected action.
 * Rows sort by order, then title, then id, and only items with isShow pass the filter.
 */
package drataren.workmates.social.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.function.IAction0;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictOrgUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

public class RestrictOrgAdapter extends DetectChangesRecyclerAdapter<RestrictOrgUIModel, RecyclerViewHolder<RestrictOrgUIModel>> {
    /**
     * Holders are recorded as they are created and never removed, so selection changes can reach
     * on-screen rows without a rebind.
     */
    private final List<RestrictOrgViewHolder> _subHolders = new ArrayList<>();
    private final List<RestrictHeaderOrgViewHolder> _headerHolders = new ArrayList<>();

    /**
     * Owned by the adapter; updateSelectedItems fills it with copies of the incoming lists.
     */
    private final HashMap<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    private final Action1<RestrictOrgUIModel> _headerClickAction;

    private IAction0 _selectedAction;

    public RestrictOrgAdapter(Action1<RestrictOrgUIModel> clickAction) {
        _headerClickAction = clickAction;
    }

    // #region Overrides

    private Action2<RestrictOrgUIModel, Boolean> _headerSelectAction = new Action2<RestrictOrgUIModel, Boolean>() {
        @Override
        public void call(RestrictOrgUIModel model, Boolean selected) {
            if (model == null)
                return;

            PostingType type = model.type;

            // Any existing list for the type is reused and emptied, then refilled with every
            // organization of that type in originalData, hidden ones included. For example, with
            // three locations, checking the location header stores three ids and shows "(3)";
            // unchecking drops the key and shows no count.
            ArrayList<String> selectedOrgs = _selectedItems.get(type);
            if (selectedOrgs == null)
                selectedOrgs = new ArrayList<>();
            selectedOrgs.clear();

            if (!selected) {
                _selectedItems.remove(type);
            } else {
                for (RestrictOrgUIModel item : originalData) {
                    if (item.type == type && item.organization != null) {
                        selectedOrgs.add(item.organization.id);
                    }
                }
                _selectedItems.put(type, selectedOrgs);
            }

            for (RestrictHeaderOrgViewHolder holder : _headerHolders) {
                if (holder.getType() == type) {
                    holder.bindSelected(selectedOrgs.size());
                }
            }

            // Every sub holder receives the type and the new state; each decides whether the
            // change applies to its own row.
            for (RestrictOrgViewHolder holder : _subHolders) {
                holder.bindSelected(type, selected);
            }

            if(_selectedAction != null)
                _selectedAction.call();
        }
    };

    private Action1<RestrictOrgUIModel> _subClickAction = new Action1<RestrictOrgUIModel>() {
        @Override
        public void call(RestrictOrgUIModel model) {
            // A tap flips the row's isChecked, which onBindViewHolder derived from the map at the
            // last bind.
            _setSelectedItem(model, model != null && !model.isChecked);
        }
    };

    private Action2<RestrictOrgUIModel, Boolean> _subSelectAction = new Action2<RestrictOrgUIModel, Boolean>() {
        @Override
        public void call(RestrictOrgUIModel model, Boolean selected) {
            _setSelectedItem(model, selected);
        }
    };

    @Override
    public int getItemViewType(int position) {
        RestrictOrgUIModel item = getItem(position);
        // 0 means a header and 1 means a sub row, matching the branch in onCreateViewHolder.
        return item.organization == null ? 0 : 1;
    }

    @Override
    protected int onSort(RestrictOrgUIModel dataItem1, RestrictOrgUIModel dataItem2) {
        // Sorts by order first. Only two sub rows with equal order fall back to title and then id;
        // a header and a sub row with equal order compare as equal.
        int result = dataItem1.order - dataItem2.order;
        if (result == 0 && dataItem1.organization != null && dataItem2.organization != null) {
            result = StringHelper.sort(dataItem1.organization.title, dataItem2.organization.title);
            if (result == 0)
                result = StringHelper.sort(dataItem1.organization.id, dataItem2.organization.id);
        }
        return result;
    }

    @Override
    protected boolean isMatchedFilter(RestrictOrgUIModel item, String text) {
        // The search text is ignored; visibility depends only on the item's isShow flag, as set by
        // collapse or expand.
        return item.isShow;
    }

    @Override
    public RecyclerViewHolder<RestrictOrgUIModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            RestrictHeaderOrgViewHolder holder = new RestrictHeaderOrgViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.organization_header_item_view, parent, false));
            holder.setSelectListener(_headerSelectAction);
            holder.setClickListener(_headerClickAction);
            _headerHolders.add(holder);
            return holder;
        }

        RestrictOrgViewHolder holder = new RestrictOrgViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.organization_sub_item_view, parent, false));
        holder.setSelectListener(_subSelectAction);
        holder.setClickListener(_subClickAction);
        _subHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder<RestrictOrgUIModel> holder, int position) {
        RestrictOrgUIModel item = getItem(position);
        if (item != null) {
            // Before the base bind, the model is refreshed from the map: headers get their
            // selected count, and sub rows get their checked state.
            List<String> selectedItems = _selectedItems.get(item.type);
            if (item.organization == null) {
                item.selectedSize = selectedItems == null ? 0 : selectedItems.size();
            } else {
                item.isChecked = selectedItems != null && selectedItems.contains(item.organization.id);
            }
        }

        super.onBindViewHolder(holder, position);
    }

    // #endregion

    // #region Private Methods

    private void _setSelectedItem(RestrictOrgUIModel data, Boolean selected) {
        // Only sub rows reach here, so data.organization is expected to be non-null.
        if (data == null)
            return;
        PostingType type = data.type;

        ArrayList<String> selectedOrgs = _selectedItems.get(type);
        if (selectedOrgs == null)
            selectedOrgs = new ArrayList<>();

        // Adding skips an id that is already present, and put stores a list that was newly
        // created. Removing the last id drops the key, so the map never keeps an empty list. For
        // example, with [a, b], removing b leaves [a] and the header shows "(1)".
        if (selected) {
            if (!selectedOrgs.contains(data.organization.id))
                selectedOrgs.add(data.organization.id);
            _selectedItems.put(type, selectedOrgs);
        } else {
            selectedOrgs.remove(data.organization.id);
            if (selectedOrgs.size() == 0)
                _selectedItems.remove(type);
        }

        for (RestrictHeaderOrgViewHolder holder : _headerHolders) {
            if (holder.getType() == type) {
                holder.bindSelected(selectedOrgs.size());
            }
        }

        if(_selectedAction != null)
            _selectedAction.call();
    }

    // #endregion

    // #region Public Methods

    public void setSelectedAction(IAction0 action) {
        _selectedAction = action;
    }

    /**
     * Each list is copied, so later edits here never touch the caller's lists. Null lists are
     * skipped, and a null map leaves the selection empty. No rows are rebound; they pick up the
     * new state at their next bind.
     */
    public void updateSelectedItems(Map<PostingType, ArrayList<String>> items) {
        _selectedItems.clear();
        if (items == null)
            return;

        for (Map.Entry<PostingType, ArrayList<String>> item : items.entrySet()) {
            if (item.getValue() == null)
                continue;
            _selectedItems.put(item.getKey(), new ArrayList<>(item.getValue()));
        }
    }

    public HashMap<PostingType, ArrayList<String>> getSelectedItems() {
        // Returns the live map rather than a copy, so the caller sees, and can affect, later
        // changes.
        return _selectedItems;
    }

    // #endregion
}
