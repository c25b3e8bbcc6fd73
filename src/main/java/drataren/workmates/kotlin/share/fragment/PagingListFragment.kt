/*
 * Turns the list base into a paged list by using a PagingDataInfo. Scrolling to the first or last
 * item calls the onSyncPrev or onSyncNext hooks, which do nothing by default. hasData also counts
 * a header as data. The first non-empty data scrolls to the top once, if a subclass has set
 * isFirst.
 */
package drataren.workmates.kotlin.share.fragment

import androidx.recyclerview.widget.GridLayoutManager

import io.reactivex.Observable

import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.fragment.ListDataInfo
import drataren.android.framework.fragment.PagingDataInfo

abstract class PagingListFragment<T : IChanged, VH : RecyclerViewHolder<T>> : ListFragment<T, VH>() {
    /**
     * Starts false, so the one-time scroll to the top happens only after a subclass sets it to
     * true.
     */
    protected var isFirst = false

    override fun getListDataInfo(): ListDataInfo<T> {
        return object : PagingDataInfo<T>(this.recyclerView,
            this.adapter,
            GridLayoutManager.VERTICAL,
            getColumnSize()) {

            @Suppress("UNCHECKED_CAST")
            override fun source(): Observable<Collection<T>> {
                return (this@PagingListFragment.obsSource() ?: Observable.empty<Collection<T>>()) as Observable<Collection<T>>
            }

            override fun onDataChanged(data: Collection<T>) {
                // With hasHeader true, even an empty page counts as data, so the empty state is
                // not shown behind a header.
                this@PagingListFragment.hasData = (data?.size ?: 0) > 0 || this@PagingListFragment.hasHeader()

                this@PagingListFragment.onDataSourceChanged(data)

                // Clearing isFirst before the scroll limits it to one time per arming; later pages
                // keep the current position.
                if (this@PagingListFragment.hasData && this@PagingListFragment.isFirst) {
                    this@PagingListFragment.isFirst = false

                    this.scrollToTop()
                }

                this@PagingListFragment.updateUI()
            }

            override fun onScrollToFirst() {
                // Reaching either end only forwards to the hooks; fetching more items is left to
                // subclasses.
                this@PagingListFragment.onSyncPrev()
            }

            override fun onScrollToLast() {
                this@PagingListFragment.onSyncNext()
            }
        }
    }

    protected open fun hasHeader(): Boolean {
        return false
    }

    // SYNC PREV
    protected open fun onSyncPrev() {}

    protected open fun onSyncNext() {}
}
