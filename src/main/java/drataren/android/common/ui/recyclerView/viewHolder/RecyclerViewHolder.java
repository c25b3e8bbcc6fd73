package drataren.android.common.ui.recyclerView.viewHolder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Row holder of the library's adapters. onInitialize runs inside this constructor, before the
 * subclass constructor body; bindData keeps the row's item in model, then calls onBindData.
 */
public abstract class RecyclerViewHolder<T> extends RecyclerView.ViewHolder {
    protected T model;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        onInitialize();
    }

    protected abstract void onInitialize();

    public abstract void onBindData(T data);

    public void bindData(int position, List<T> data) {
        model = data.get(position);
        onBindData(model);
    }

    public T getModel() {
        return model;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    protected <V extends View> V findViewById(int id) {
        return itemView.findViewById(id);
    }
}
