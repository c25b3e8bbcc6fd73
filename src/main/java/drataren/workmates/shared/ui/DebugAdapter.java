/*
 * Lists DebugModel entries using debug_item_view rows bound by DebugViewHolder. onSort passes the
 * items to DateTimeHelper.compareDate as B then A by lastChanged, which reverses whatever order
 * that comparison gives when called as A then B.
 */
package drataren.workmates.shared.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.shared.model.DebugModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class DebugAdapter extends DetectChangesRecyclerAdapter<DebugModel, DebugViewHolder> {

    @Override
    protected int onSort(DebugModel itemA, DebugModel itemB) {
        return DateTimeHelper.compareDate(itemB.lastChanged, itemA.lastChanged);
    }

    @Override
    public DebugViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.debug_item_view, parent, false);
        return new DebugViewHolder(view);
    }
}
