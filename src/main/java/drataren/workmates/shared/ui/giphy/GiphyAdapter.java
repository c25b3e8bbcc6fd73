/*
 * Binds a list of GifData to a RecyclerView, where each holder forwards its item to a
 * GiphyItemView found in the row layout. Subclasses supply onCreateDataViewHolder, which inflates
 * the row and configures the item view before any binding happens.
 */
package drataren.workmates.shared.ui.giphy;

import android.view.View;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GifData;

public abstract class GiphyAdapter extends HeaderAndFooterRecyclerAdapter<GifData, GiphyAdapter.GiphyItemViewHolder> {

    @Override
    protected int onSort(GifData o1, GifData o2) {
        // Every pair compares as equal, so sorting imposes no order of its own.
        return 0;
    }

    @Override
    protected void onBindDataViewHolder(GiphyAdapter.GiphyItemViewHolder viewHolder, int position) {
        // Gives the holder the position together with the adapter's whole displayedData list
        // instead of a single item.
        viewHolder.bindData(position, displayedData);
    }

    public static class GiphyItemViewHolder extends RecyclerViewHolder<GifData> {

        private GiphyItemView _giphyView;

        public GiphyItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onInitialize() {
            _giphyView = itemView.findViewById(R.id.giphyView);
        }

        @Override
        public void onBindData(GifData data) {
            _giphyView.bindData(data);
        }

        public GiphyItemView getGiphyItemView() {
            return _giphyView;
        }
    }
}
