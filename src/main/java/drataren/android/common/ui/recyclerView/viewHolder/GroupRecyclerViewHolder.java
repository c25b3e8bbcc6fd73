package drataren.android.common.ui.recyclerView.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import drataren.android.common.R;

/**
 * General row under a group header (R.layout.group_recycler_item). The header shows the upper-cased
 * group character and only on the first row of each group; onBindData may hide it on that row too.
 */
public abstract class GroupRecyclerViewHolder<T> extends GeneralRecyclerViewHolder<T> {
    protected TextView txtGroupHeader;
    protected ImageView imgInfo;

    public GroupRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        txtGroupHeader = findViewById(R.id.txtGroupHeader);
        imgInfo = findViewById(R.id.imgInfo);
    }

    protected abstract char getGroupCharacter(T item);

    @Override
    public void bindData(int position, List<T> data) {
        char group = Character.toUpperCase(getGroupCharacter(data.get(position)));
        boolean isFirst = position == 0 || Character.toUpperCase(getGroupCharacter(data.get(position - 1))) != group;
        if (txtGroupHeader != null) {
            txtGroupHeader.setText(String.valueOf(group));
            txtGroupHeader.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        }

        super.bindData(position, data);

        if (txtGroupHeader != null && !isFirst) txtGroupHeader.setVisibility(View.GONE);
    }
}
