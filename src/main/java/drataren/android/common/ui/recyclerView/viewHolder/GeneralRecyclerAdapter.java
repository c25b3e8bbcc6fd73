package drataren.android.common.ui.recyclerView.viewHolder;

import android.view.View;

import java.util.HashSet;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;

import rx.functions.Action3;

/**
 * Adapter of general rows that keeps the checked items in selectedItems. The check boxes show only
 * when forMultiSelected; each change is reported with the item and the whole selection.
 */
public abstract class GeneralRecyclerAdapter<T extends DetectableChange, VH extends GeneralRecyclerViewHolder<T>> extends HeaderAndFooterRecyclerAdapter<T, VH> {
    public final HashSet<T> selectedItems = new HashSet<>();
    private final Action3<Object, T, HashSet<T>> _onItemSelectedAction;
    private final boolean _forMultiSelected;

    private final Action3<Object, T, Boolean> _onCheckedChange = new Action3<Object, T, Boolean>() {
        @Override
        public void call(Object sender, T item, Boolean checked) {
            if (item == null) return;
            if (checked) selectedItems.add(item);
            else selectedItems.remove(item);
            if (_onItemSelectedAction != null) _onItemSelectedAction.call(sender, item, selectedItems);
        }
    };

    public GeneralRecyclerAdapter(Action3<Object, T, HashSet<T>> onItemSelectedAction, boolean forMultiSelected) {
        _onItemSelectedAction = onItemSelectedAction;
        _forMultiSelected = forMultiSelected;
    }

    @Override
    protected void onBindDataViewHolder(VH viewHolder, int listPosition) {
        viewHolder.bindData(listPosition, displayedData);
        if (viewHolder.chkSelected == null) return;

        // The listener is detached while the box shows the stored selection.
        viewHolder.chkSelected.setOnCheckedChangeListener(null);
        viewHolder.chkSelected.getView().setVisibility(_forMultiSelected ? View.VISIBLE : View.GONE);
        viewHolder.chkSelected.setChecked(selectedItems.contains(displayedData.get(listPosition)));
        viewHolder.chkSelected.setOnCheckedChangeListener(_onCheckedChange);
    }
}
