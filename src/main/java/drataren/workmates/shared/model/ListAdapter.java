/*
 * Adds view-holder reuse to ListAdapterBase. getView creates a holder once for each new row view
 * and stores it as the view's tag. When a view is reused, getView reads the holder back from the
 * tag, then binds the row through onBindData.
 */
package drataren.workmates.shared.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListAdapter<T, H extends ListItemViewHolder> extends ListAdapterBase<T> {
    public ListAdapter(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View item, ViewGroup parent) {
        H viewHolder;
        // A null item means there is no view to reuse. The cast in the else branch assumes that
        // every reused view was tagged by this method.
        if (item == null) {
            viewHolder = onCreateViewHolder(getItemViewType(position), parent);
            item = viewHolder.getView(position);
            item.setTag(viewHolder);
        } else viewHolder = (H) item.getTag();

        onBindData(viewHolder, position);
        return item;
    }

    protected abstract H onCreateViewHolder(int viewType, ViewGroup parent);

    @SuppressWarnings("unchecked")
    protected void onBindData(H viewHolder, int position) {
        viewHolder.bindData(position);
    }
}
