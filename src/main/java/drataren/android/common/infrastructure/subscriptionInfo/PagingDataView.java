/*
 * Adds paging to a list view. When scrolling comes to rest at the last data item, the action from
 * onNextAction is started to load more, and a swipe-to-refresh gesture starts the action from
 * onPreviousAction. The scroll listener also records where the list stopped as a ScrollType. It
 * reports that to an optional scroll action, but skips the first idle event after scrollToTop or
 * scrollToEnd. Header, footer, loading indicator and refresh layout are set through chained
 * setters after construction.
 */
package drataren.android.common.infrastructure.subscriptionInfo;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import drataren.android.common.ui.LoadingIndicator;
import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;

import rx.functions.Action1;

public abstract class PagingDataView<T extends DetectableChange> extends ListDataView<T> {
    /**
     * Receives the ScrollType after each idle event that is reported; null means nothing is
     * reported.
     */
    protected Action1<ScrollType> _scrollAction;
    /**
     * Programmatic scrolls set this to false to suppress the next report; every idle event that
     * has data sets it back to true.
     */
    protected boolean _isScrollByUser = true;
    protected ScrollType _scrollType;

    protected SwipeRefreshLayout _swipeRefreshLayout;
    protected View _header;
    protected View _footer;

    public PagingDataView(RecyclerView recyclerView, HeaderAndFooterRecyclerAdapter<T, ?> adapter) {
        this(recyclerView, adapter, ScrollType.NONE);
    }

    /**
     * Goes through ListDataView's two-argument constructor, so there is no loading indicator until
     * loadingIndicator is called, and a default layout manager is used.
     */
    public PagingDataView(RecyclerView recyclerView, HeaderAndFooterRecyclerAdapter<T, ?> adapter, ScrollType scrollType) {
        super(recyclerView, adapter);
        _init(adapter, scrollType);
    }

    public PagingDataView(RecyclerView recyclerView, HeaderAndFooterRecyclerAdapter<T, ?> adapter, ScrollType scrollType, LinearLayoutManager layoutManager) {
        super(null, recyclerView, adapter, layoutManager);
        _init(adapter, scrollType);
    }

    private void _init(final HeaderAndFooterRecyclerAdapter<T, ?> adapter, ScrollType scrollType) {
        _scrollType = scrollType;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only idle events with at least one data item are handled; while the list is
                // empty, nothing is loaded or reported.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getDataCount() > 0) {
                    _scrollType = ScrollType.NONE;

                    // For example, with 20 data items, coming to rest with position 19 or later
                    // visible starts the next page. startAction ignores null, so onNextAction may
                    // return null when there is nothing more to load.
                    if (linearLayoutManager.findLastVisibleItemPosition() >= adapter.getDataCount() - 1) {
                        startAction(onNextAction());
                        _scrollType = ScrollType.LAST;
                    } else if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        // FIRST applies only when the end is not reached: in a short list whose
                        // last item is visible, the stop counts as LAST even if position 0 is
                        // visible too.
                        _scrollType = ScrollType.FIRST;
                    }

                    if (_isScrollByUser && _scrollAction != null) {
                        _scrollAction.call(_scrollType);
                    }
                    // The flag is reset after every idle event that has data, so one programmatic
                    // scroll suppresses at most one report.
                    _isScrollByUser = true;
                }
            }
        });
    }

    @Override
    public void subscribe() {
        super.subscribe();

        // A refresh spinner left running from earlier is switched off once the view subscribes
        // again.
        if (_swipeRefreshLayout != null && _swipeRefreshLayout.isRefreshing()) {
            _swipeRefreshLayout.setRefreshing(false);
        }
    }

    public PagingDataView<T> loadingIndicator(LoadingIndicator loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
        return this;
    }

    /**
     * Passing null stores null and installs no refresh listener.
     */
    public PagingDataView<T> swipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            // The spinner is stopped by the action's callback on success or error. If
            // onPreviousAction returns null, the spinner is stopped here instead.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                ActionBase previousAction = onPreviousAction();
                if (previousAction == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                startAction(previousAction, (success, throwable) -> {
                    swipeRefreshLayout.setRefreshing(false);
                });
            });
        }

        this._swipeRefreshLayout = swipeRefreshLayout;
        return this;
    }

    /**
     * The cast holds because every constructor takes a HeaderAndFooterRecyclerAdapter.
     */
    public PagingDataView<T> header(View view) {
        this._header = view;

        if (this.adapter != null) {
            ((HeaderAndFooterRecyclerAdapter) this.adapter).setHeader(view);
        }

        return this;
    }

    public PagingDataView<T> footer(int layoutId) {
        // The view is inflated with the RecyclerView as parent for its layout params but not
        // attached, because the adapter places it.
        return footer(LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, recyclerView, false));
    }

    public PagingDataView<T> footer(View view) {
        this._footer = view;

        if (this.adapter != null) {
            ((HeaderAndFooterRecyclerAdapter) adapter).setFooter(this._footer);
        }

        return this;
    }

    protected abstract ActionBase onNextAction();

    protected abstract ActionBase onPreviousAction();

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public int getDataCount() {
        return ((HeaderAndFooterRecyclerAdapter) adapter).getDataCount();
    }

    @Override
    public void scrollToTop() {
        // Marks the scroll as programmatic so the scroll action is not told of it; reaching the
        // end by this scroll still starts paging.
        _isScrollByUser = false;
        recyclerView.scrollToPosition(0);
    }

    public void scrollToEnd() {
        _isScrollByUser = false;
        // Scrolls to the index of the last data item, getDataCount() - 1.
        recyclerView.scrollToPosition(getDataCount() - 1);
    }

    public void setScrollType(ScrollType direction) {
        this._scrollType = direction;
    }

    public boolean hasHeader() {
        return _header != null;
    }

    public enum ScrollType {
        NONE, LAST, FIRST
    }

    public ScrollType getScrollType() {
        return _scrollType;
    }

    public void setScrollAction(Action1<ScrollType> scrollAction) {
        this._scrollAction = scrollAction;
    }
}
