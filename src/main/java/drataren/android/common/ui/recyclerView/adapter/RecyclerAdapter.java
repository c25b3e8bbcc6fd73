package drataren.android.common.ui.recyclerView.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;

import rx.functions.Func2;

/**
 * Keeps originalData as a sorted copy of the source and displayedData as the filtered rows shown.
 */
public abstract class RecyclerAdapter<T, VH extends RecyclerViewHolder<T>> extends RecyclerView.Adapter<VH> {
    protected Collection<T> originalData = new ArrayList<T>();
    protected java.util.List<T> displayedData = new ArrayList<T>();
    //can be null
    protected String filterValue;
    //external assigns configuration
    protected Func2<T, String, Boolean> funcFilter = applyFilter();
    protected java.util.Comparator<T> comparator = applySort();

    /**
     * setting data
     */
    public void dataSource(Collection<T> dataSource) {
        // The source must not be null, because the ArrayList copy constructor rejects null.
        this.originalData = onBuildOriginalData(dataSource);
        this.displayedData = onBuildDisplayedData(this.originalData);
        notifyDataSetChanged();
    }

    /**
     * filtering data
     */
    public void filter(String newFilterValue) {
        // Does nothing when the value is unchanged or no filter function is set.
        if (!Objects.equals(filterValue, newFilterValue) && this.funcFilter != null) {
            this.filterValue = newFilterValue;
            this.displayedData = onBuildDisplayedData(this.originalData);
            notifyDataSetChanged();
        }
    }

    /// <summary>
    /// The supported item comparison method, can refer to <see cref="Comparator{T}.Compare(T,T)" />.
    /// </summary>
    protected Comparator<T> applySort() {
        return null;
    }

    /// <summary>
    /// The supported filtering method on the collection view.
    /// </summary>
    protected Func2<T, String, Boolean> applyFilter(){
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindData(position, displayedData);
    }

    @Override
    public int getItemCount() {
        // A null displayedData counts as 0 rows.
        return displayedData == null ? 0 : displayedData.size();
    }

    /**
     * Gets the item at a position
     *
     * @param position the index of dataSource
     * @return the item inside displayedData, or null if the position is out of range
     */
    public T getItem(int position) {
        //check position
        if (position < 0 || position >= displayedData.size()) {
            return null;
        }

        return displayedData.get(position);
    }

    public String getFilterValue(){
        return filterValue;
    }

    protected Collection<T> onBuildOriginalData(Collection<T> dataSource){
        // Sorts a copy, so the caller's collection is left unchanged.
        ArrayList<T> items = new ArrayList<>(dataSource);

        if(comparator != null){
            Collections.sort(items, comparator);
        }

        return items;
    }

    protected java.util.List<T> onBuildDisplayedData(Collection<T> dataSource){
        java.util.List<T> items = new ArrayList<>(dataSource.size());

        if(this.funcFilter != null){
            for (T item : dataSource) {
                // Receives the current filterValue, which may be null.
                if (this.funcFilter.call(item, this.filterValue)){
                    items.add(item);
                }
            }
        } else {
            items.addAll(dataSource);
        }

        return items;
    }
}
