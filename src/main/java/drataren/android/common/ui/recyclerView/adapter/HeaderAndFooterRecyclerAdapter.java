/*
 * Adds optional header and footer rows around the data rows of DetectChangesRecyclerAdapter. With
 * a header, adapter position p maps to data index p - 1, and the footer sits at the last position.
 * getItemCount, getItem, getItemViewType, onBindViewHolder and the diff handler installed in the
 * constructor all apply that same shift. setHeader and setFooter create the header and footer
 * holders once, and onCreateViewHolder returns them for their negative view types; data rows come
 * from onCreateDataViewHolder and onBindDataViewHolder.
 */
package drataren.android.common.ui.recyclerView.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListUpdateCallback;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;

public abstract class HeaderAndFooterRecyclerAdapter<T extends DetectableChange, VH extends RecyclerViewHolder<T>> extends DetectChangesRecyclerAdapter<T, RecyclerViewHolder<T>>{
    protected RecyclerViewHolder headerViewHolder;
    protected RecyclerViewHolder footerViewHolder;

    public HeaderAndFooterRecyclerAdapter() {
        // Diff updates report data indices, so each callback adds one when a header exists; for
        // example, an insert at data index 0 becomes adapter position 1.
        setNotifyHandler(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                if (headerViewHolder != null) {
                    position++;
                }

                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                if (headerViewHolder != null) {
                    position++;
                }

                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                if (headerViewHolder != null) {
                    // A move shifts both ends by the same header offset.
                    fromPosition++;
                    toPosition++;
                }

                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                if (headerViewHolder != null) {
                    position++;
                }

                notifyItemRangeChanged(position, count, payload);
            }
        });
    }

    /**
     * Gets the number of data items, without header & footer
     */
    public final int getDataCount(){
        // Excludes header and footer, unlike getItemCount.
        return this.displayedData.size();
    }

    @Override
    public final int getItemCount() {
        //plus 1 for Header's row and 1 for Footer's row
        return super.getItemCount()
                + (headerViewHolder == null ? 0 : 1)
                + (footerViewHolder == null ? 0 : 1);
    }

    @Override
    public T getItem(int position) {
        // Shifts by one for the header; with a header, position 0 becomes -1 and the superclass
        // returns null.
        return super.getItem(headerViewHolder == null ? position : position - 1);
    }

    public T getFirstItem(){
        return displayedData.size() == 0 ? null : displayedData.get(0);
    }

    public T getLastItem(){
        return displayedData.size() == 0 ? null : displayedData.get(displayedData.size() - 1);
    }

    @Override
    public final int getItemViewType(int position) {
        // The header check comes first, so position 0 is always the header when one is set.
        if (position == 0 && headerViewHolder != null) {
            return ViewType.HEADER.value;
        }

        // Uses the full count, so the footer is the last row; for example, header plus 3 items
        // plus footer gives 5 rows, with the footer at position 4.
        if(position == getItemCount() - 1 && footerViewHolder != null){
            return ViewType.FOOTER.value;
        }

        // getItem already applies the header shift, so subclasses classify by item rather than by
        // position.
        T item = this.getItem(position);
        return onGetItemViewType(item);
    }

    /**
     * Override to categorize items
     */
    protected int onGetItemViewType(T item) {
        return ViewType.DATA.value;
    }

    @Override
    public final RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ViewType.FOOTER.value){
            // The single stored holder is returned rather than a new one, so there is only one
            // header row and one footer row.
            return footerViewHolder;
        }

        if (viewType == ViewType.HEADER.value) {
            return headerViewHolder;
        }

        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerViewHolder<T> holder, int position) {
        // Identity comparison against the stored holders; header and footer rows bind nothing.
        if(holder == headerViewHolder || holder == footerViewHolder){
            return;
        }

        if(headerViewHolder != null){
            // Converts to a data index; the footer returns earlier, so no upper adjustment is
            // needed.
            position--;
        }

        // Unchecked cast: any holder other than the header or footer is assumed to come from
        // onCreateDataViewHolder.
        onBindDataViewHolder((VH)holder, position);
    }

    /**
     * Set footer view's row
     */
    public void setFooter(View view){
        // No notify call is made here, so the new row shows only after a later adapter
        // notification.
        this.footerViewHolder = createEmptyRecyclerViewHolder(view);
    }

    /**
     * Set header view's row
     */
    public void setHeader(View view){
        this.headerViewHolder = createEmptyRecyclerViewHolder(view);
    }

    /**
     * Creates a view holder that binds no data
     */
    protected RecyclerViewHolder createEmptyRecyclerViewHolder(View viewItem){
        // A raw anonymous holder with empty hooks; onBindViewHolder skips it anyway.
        return new RecyclerViewHolder(viewItem) {
            @Override
            protected void onInitialize() {
            }

            @Override
            public void onBindData(Object data) {
            }
        };
    }

    protected abstract void onBindDataViewHolder(VH viewHolder, int listPosition);

    protected abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);

    public enum ViewType {
        //Start from -1 to avoid conflicting when categorize data
        HEADER(-1), FOOTER(-2), DATA(0);

        private final int value;

        ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
