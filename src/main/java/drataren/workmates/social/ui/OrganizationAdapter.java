/*
 * Backs the organization list with title sorting, title search and a list of selected ids.
 * selectedIds starts as a copy of the ids passed in. It changes when row checkboxes fire
 * _itemCheckAction or when selectAll or deselectAll runs, and onBindViewHolder reads it to tick
 * each row. Each checkbox change reports the list and the select-all state to the action set with
 * setSelectedAction.
 */
package drataren.workmates.social.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;

import rx.functions.Action2;

public class OrganizationAdapter extends DetectChangesRecyclerAdapter<Organization, OrganizationViewHolder>
{
    private boolean     _isSelectMode;
    private PostingType _type;

    /**
     * Public because the activity reads it directly for labels and for the result; the checkbox
     * path never adds an id twice.
     */
    public final ArrayList<String>                selectedIds     = new ArrayList<>();
    private      Action2<List<String>, Boolean> _selectedAction = null;

    public OrganizationAdapter(boolean isSelectedMode, PostingType type, List<String> selectedIds)
    {
        _type = type;
        _isSelectMode = isSelectedMode;

        // A null list leaves the selection empty.
        if (selectedIds != null)
            this.selectedIds.addAll(selectedIds);

    }

    @Override protected int onSort(Organization item1, Organization item2)
    {
        return StringHelper.sort(item1.title, item2.title);
    }

    @Override public OrganizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every holder shares the same check action, so all rows update one selectedIds list.
        OrganizationViewHolder holder = new OrganizationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_item_view, parent, false), _isSelectMode, _type);
        holder.setCheckedAction(_itemCheckAction);
        return holder;
    }

    @Override public void onBindViewHolder(OrganizationViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        Organization item = getItem(position);
        // Sets each row's checkbox from selectedIds on every bind; a null item is checked against
        // a null id.
        holder.setChecked(selectedIds.contains(item == null ? null : item.id));
    }

    @Override protected boolean isMatchedFilter(Organization obj, String filterText)
    {
        // An empty filter matches every row; otherwise the filter must be a substring of the
        // lowercased title, so the caller must pass it lowercased, and a null title never matches.
        return StringHelper.isEmpty(filterText) || (obj.title != null && obj.title.toLowerCase().contains(filterText));
    }

    public void setSelectedAction(Action2<List<String>, Boolean> action)
    {
        this._selectedAction = action;
    }

    private Action2<String, Boolean> _itemCheckAction = new Action2<String, Boolean>() {
        @Override public void call(String selectedId, Boolean isChecked)
        {
            // Removing an absent id does nothing, and the contains check keeps duplicates out.
            if (!isChecked)
                selectedIds.remove(selectedId);
            else if (!selectedIds.contains(selectedId))
                selectedIds.add(selectedId);
            if (_selectedAction != null)
                _selectedAction.call(selectedIds, isSelectAll());
        }
    };

    public boolean isSelectAll()
    {
        // Counts only, so an empty selection against empty data also returns true.
        return selectedIds.size() == originalData.size();
    }

    public void selectAll()
    {
        selectedIds.clear();
        // Replaces the selection with every id in originalData, then redraws so each row's
        // checkbox is re-bound.
        for (Organization org : originalData)
            selectedIds.add(org.id);

        notifyDataSetChanged();
    }

    public void deselectAll()
    {
        selectedIds.clear();
        notifyDataSetChanged();
    }

}
