/*
 * Binds a collection data source to a RecyclerView through a change-detecting adapter. Each
 * emitted collection is handed to the adapter, and the adapter's own change stream calls back
 * onDataChanged. An optional loading indicator is hidden when non-empty data arrives or when any
 * started action reports back, whichever comes first.
 */
package drataren.android.common.infrastructure.subscriptionInfo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.ui.LoadingIndicator;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.CollectionHelper;

public abstract class ListDataView<T extends DetectableChange> extends DataView<Collection<T>> {
    protected final DetectChangesRecyclerAdapter<T, ?> adapter;
    protected final LinearLayoutManager linearLayoutManager;
    protected final RecyclerView recyclerView;

    protected LoadingIndicator loadingIndicator;

    /**
     * Uses no loading indicator and a LinearLayoutManager built from the RecyclerView's context.
     */
    public ListDataView(RecyclerView recyclerView, DetectChangesRecyclerAdapter<T, ?> adapter) {
        this(null, recyclerView, adapter);
    }

    public ListDataView(LoadingIndicator loadingIndicator, RecyclerView recyclerView, DetectChangesRecyclerAdapter<T, ?> adapter) {
        this(loadingIndicator, recyclerView, adapter, new LinearLayoutManager(recyclerView.getContext()));
    }

    /**
     * The adapter is subscribed to and attached here, so it must not be null; the layout manager,
     * cache size and adapter are then set on the RecyclerView in that order.
     */
    public ListDataView(LoadingIndicator loadingIndicator, RecyclerView recyclerView, DetectChangesRecyclerAdapter<T, ?> adapter, LinearLayoutManager layoutManager) {
        this.linearLayoutManager = layoutManager;
        this.loadingIndicator = loadingIndicator;
        this.recyclerView = recyclerView;
        this.adapter = adapter;

        this.adapter.onDataSourceChanged.subscribe(this::onDataChanged, Throwable::printStackTrace);

        recyclerView.setLayoutManager(layoutManager);
        // A cache size of 0 keeps no off-screen item views, so items are rebound when they scroll
        // back into view.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDataChanging(Collection<T> data) {
        // Empty or null data leaves the indicator showing; onActionExecuted hides it once the
        // loading action reports back.
        if (!CollectionHelper.isEmpty(data)) {
            _hideLoadingIndicator();
        }

        adapter.dataSource(data);
    }

    /**
     * Hook for subclasses, fed by the adapter's onDataSourceChanged stream.
     */
    protected void onDataChanged(Collection<T> data){

    }

    @Override
    protected void onActionExecuted(ActionBase action, Throwable error) {
        _hideLoadingIndicator();
        super.onActionExecuted(action, error);
    }

    public void filter(String text){
        adapter.filter(text);
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    public void scrollToPosition(int position){
        recyclerView.scrollToPosition(position);
    }

    /**
     * When the first visible item is already position 0, scrolls to 0 again so the list stays
     * pinned at the top; otherwise the position is left alone.
     */
    public void checkScrollToTop(){
        if(linearLayoutManager == null) return;

        if(linearLayoutManager.findFirstVisibleItemPosition() == 0){
            linearLayoutManager.scrollToPosition(0);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void hideLoadingIndicator() {
        _hideLoadingIndicator();
    }

    public boolean hasData() {
        return adapter.getItemCount() > 0;
    }

    private void _hideLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.hideIndicator();
        }
    }

}
