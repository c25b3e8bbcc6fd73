/*
 * Base for fragments that show a paged list with swipe-to-refresh, a loading footer and
 * placeholder, empty, empty-search and offline views. onCreateContentView builds the view tree
 * once and wires a PagingDataView whose callbacks forward to the subclass's abstract hooks for
 * actions, data streams and sync detection. A MoreItemsDataView bound to obsMore drives the
 * footer's loading indicator. The flags isSync, hasData and isOffline are the shared state that
 * updateUI passes to UIHelper.updateSyncUI to pick the visible state. Data changes and network
 * events update these flags and then call updateUI.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * T must be a DetectableChange and VH a RecyclerViewHolder of T so that getAdapter can supply a
 * HeaderAndFooterRecyclerAdapter matching the PagingDataView.
 */
public abstract class PagingListFragment<T extends DetectableChange, VH extends RecyclerViewHolder<T>> extends FragmentBase {
    /**
     * Becomes true only when isAction accepts an executed action, and nothing in this class sets
     * it back to false.
     */
    protected boolean isSync = false;
    /**
     * Recomputed on every data change, so it reflects the latest collection rather than any
     * earlier page.
     */
    protected boolean hasData = false;
    /**
     * Seeded from NetworkHelper when the view is built, then overwritten by each network-state
     * event.
     */
    protected boolean isOffline = false;

    protected LoadingLayout placeHolderView;
    protected View rootView;
    protected View footerListView;
    protected View emptySearchView;
    protected View noInternetView;
    protected View emptyDataView;
    protected View separateLineView;
    protected TextView txtEmptyText;
    protected TextView txtOffline;

    protected HeaderFilterView filterView;
    protected RecyclerView recyclerView;

    protected SwipeRefreshLayout refreshLayout;
    protected PagingDataView<T> dataView;
    protected MoreItemsDataView<Boolean> moreDataView;

    /**
     * Kept so the onDestroy hook can unsubscribe it and stop network events from reaching views
     * that no longer exist.
     */
    protected Subscription _networkSubscription;

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnDestroy(() -> {
            if (_networkSubscription != null) {
                _networkSubscription.unsubscribe();
            }
        });
    }

    @Override
    protected final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached tree stops the adapter, data views and network subscription from
        // being created a second time when the view is requested again.
        if (rootView != null) {
            return rootView;
        }

        // Runs before any view or adapter exists, so subclasses can read their arguments before
        // getAdapter and onInitView use them.
        initArguments();

        rootView = inflater.inflate(R.layout.pagging_list_fragment, container, false);
        separateLineView = rootView.findViewById(R.id.separateLineView);
        placeHolderView = rootView.findViewById(R.id.placeHolderView);
        emptySearchView = rootView.findViewById(R.id.emptySearchView);
        noInternetView = rootView.findViewById(R.id.noInternetView);
        emptyDataView = rootView.findViewById(R.id.emptyDataView);

        filterView = rootView.findViewById(R.id.headerFilterView);
        txtEmptyText = rootView.findViewById(R.id.txtEmptyText);
        txtOffline  = rootView.findViewById(R.id.txtOffline);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(recyclerView, 8)));
        // ScrollType.FIRST makes onDataChanged below scroll to the top whenever data is present.
        dataView = new PagingDataView<T>(recyclerView, getAdapter(), PagingDataView.ScrollType.FIRST) {

            @Override
            protected ActionBase onNextAction() {
                return PagingListFragment.this.nextAction();
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();
                return PagingListFragment.this.previousAction();
            }

            @Override
            protected ActionBase onSyncData() {
                NetworkMessageHelper.isShowOffline();
                return PagingListFragment.this.action();
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable errorInfo) {
                super.onActionExecuted(action, errorInfo);
                // The subclass decides, from the action and any error, whether this execution
                // counts as a completed sync.
                if (PagingListFragment.this.isAction(action, errorInfo)) {
                    PagingListFragment.this.isSync = true;
                }
            }

            @Override
            protected Observable<Collection<T>> createDataSource() {
                return PagingListFragment.this.obsData();
            }

            @Override
            protected void onDataChanged(Collection<T> dataItems) {
                super.onDataChanged(dataItems);
                // An empty collection sets hasData to false, which lets updateUI show the empty or
                // placeholder state instead of the list.
                PagingListFragment.this.hasData = !CollectionHelper.isEmpty(dataItems);
                if (PagingListFragment.this.hasData && (this.getScrollType() == ScrollType.FIRST)) {
                    scrollToTop();
                }

                PagingListFragment.this.updateUI();
            }
        };

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        dataView.swipeRefreshLayout(refreshLayout);

        // Header, then footer, then onInitView: the footer creates moreDataView and attaches to
        // dataView, so the subclass's onInitView sees every view in place.
        this.addHeader(getContext());
        this.addFooter();
        this.onInitView();

        // Delivered on the main thread because updateUI changes views; a null value counts as
        // offline, and an error is logged and ends the subscription.
        this._networkSubscription = ApplicationState.onNetworkStateChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isOnline -> {
                    this.isOffline = isOnline == null || !isOnline;
                    this.updateUI();
                }, (e) -> LogHelper.INSTANCE.error(e));

        // Sets the starting state after subscribing but does not call updateUI, so the state views
        // stay as they are until the next data or network event.
        this.isOffline = NetworkHelper.isOffline();
        return rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // moreDataView exists only after addFooter has run inside onCreateContentView.
        return new SubscriptionInfo[] { dataView, moreDataView };
    }

    /**
     * The subclass hook runs first, then the state views are chosen; a list header alone is enough
     * to count as content.
     */
    protected void updateUI() {
        this.onUpdateUI();
        UIHelper.updateSyncUI(hasData || dataView.hasHeader(), isSync, isSearch(), isOffline, placeHolderView, emptyDataView, emptySearchView, noInternetView, txtOffline);
    }

    protected abstract void onInitView();

    protected void addHeader(Context context) { }

    protected void addFooter() {
        // Inflated with the RecyclerView as parent but not attached, so it gets the list's layout
        // params and the adapter adds it as the footer.
        footerListView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.social_list_footer_view, recyclerView, false);
        moreDataView = new MoreItemsDataView<Boolean>(footerListView) {
            private LoadingIndicator _indicator;
            @Override
            protected void onInitialize(View root) {
                // The indicator is looked up here, before onDataChanging can use it.
                _indicator = root.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return PagingListFragment.this.obsMore();
            }

            @Override
            protected void onDataChanging(Boolean isLoad) {
                // Each value from obsMore shows (true) or hides (false) the footer's loading
                // indicator.
                _indicator.showOrHideIndicator(isLoad);
            }
        };

        dataView.footer(footerListView);
    }

    protected void onUpdateUI() { }

    public void executeSearch(String search) { }

    protected void initArguments() { }

    /**
     * Applies the same top padding to the list and to every state view so that they line up under
     * a header placed above them.
     */
    protected void setPaddingTop(int paddingTop) {
        UIHelper.setExtraPadding(recyclerView, 0, paddingTop, 0, 0);
        UIHelper.setExtraPadding(emptyDataView, 0, paddingTop, 0, 0);
        UIHelper.setExtraPadding(noInternetView, 0, paddingTop, 0, 0);
        UIHelper.setExtraPadding(emptySearchView, 0, paddingTop, 0, 0);
        UIHelper.setExtraPadding(placeHolderView, 0, paddingTop, 0, 0);
        // The spinner's end position is moved by the list's resulting top padding: for example,
        // with a top padding of 56 px and an end offset of 64 px, the spinner stops at 120 px.
        refreshLayout.setProgressViewOffset(false, 0, recyclerView.getPaddingTop() + refreshLayout.getProgressViewEndOffset());
    }

    protected abstract boolean isAction(ActionBase action, Throwable errorInfo);

    protected abstract HeaderAndFooterRecyclerAdapter<T, VH> getAdapter();
    protected abstract boolean isSearch();

    protected abstract ActionBase action();
    protected abstract ActionBase nextAction();
    protected abstract ActionBase previousAction();

    protected abstract Observable<Collection<T>> obsData();
    protected abstract Observable<Boolean> obsMore();

    /**
     * Toggles only the header filter view; nothing else in the layout changes.
     */
    public void showFilter(boolean show) {
        UIHelper.setVisibility(filterView, show);
    }
}
