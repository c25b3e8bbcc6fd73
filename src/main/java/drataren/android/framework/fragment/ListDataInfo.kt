/*
 * Binds a RecyclerView to a DetectRecyclerAdapter and feeds it the collections from the inherited
 * Rx source through onData. The constructor picks a grid or linear layout manager, attaches the
 * adapter and registers callbacks. Each time a scroll comes to rest, it records whether the list
 * sits at the first item, the last item or neither, and it calls onScrollToFirst or onScrollToLast
 * when an edge is reached. Helper methods scroll the list from code and report its scroll state.
 */
package drataren.android.framework.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.function.IAction1

abstract class ListDataInfo<T : IChanged> (val recyclerView : RecyclerView,
                                       val adapter : DetectRecyclerAdapter<T, *>,
                                       orientation : Int = RecyclerView.VERTICAL,
                                       columnSize : Int = 0,
                                       isRevert : Boolean = false)
    : DataInfo<Collection<T>>()
{
    protected val layoutManager : LinearLayoutManager

    /**
     * Starts as FIRST, so isOnTop reports true before the user has scrolled.
     */
    private var scrollType : ScrollType = ScrollType.FIRST

    enum class ScrollType {
        NONE,
        LAST,
        FIRST
    }

    init {

        // A positive columnSize selects the grid, which receives neither orientation nor isRevert.
        layoutManager = if (columnSize > 0)
            GridLayoutManagerWrapper(recyclerView.context, columnSize)
        else
            LinearLayoutManagerWrapper(recyclerView.context, orientation, isRevert)

        recyclerView.adapter = adapter
        // With a cache size of 0, views that leave the screen are not kept ready, so they are
        // bound again when they return.
        recyclerView.setItemViewCacheSize(0)
        recyclerView.layoutManager = layoutManager

        adapter.setOnDataChanged(object : IAction1<Collection<T>> {
            override fun call(t: Collection<T>) {
                onDataChanged(t)
            }
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = adapter.itemCount

                // Empty lists are ignored, which leaves scrollType unchanged.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && totalItemCount > 0)
                {
                    scrollType = ScrollType.NONE

                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                    // Example with 10 items: first visible item 0 gives FIRST; visible items 5 to
                    // 9 give LAST; visible items 3 to 7 give NONE. The first-item check wins when
                    // all items fit.
                    if (layoutManager.findFirstVisibleItemPosition() == 0)
                        scrollType = ScrollType.FIRST
                    else if (lastVisibleItemPosition == totalItemCount - 1)
                        scrollType = ScrollType.LAST

                    val canScrollForward = if (layoutManager.orientation == RecyclerView.VERTICAL) recyclerView.canScrollVertically(1) else recyclerView.canScrollHorizontally(1)
                    val canScrollBackward = if (layoutManager.orientation == RecyclerView.VERTICAL) recyclerView.canScrollVertically(-1) else recyclerView.canScrollHorizontally(-1)

                    // These edge checks are separate from scrollType: a list that fits entirely
                    // cannot scroll either way and triggers only onScrollToFirst.
                    if (!canScrollBackward)
                        onScrollToFirst()
                    else if (!canScrollForward)
                        onScrollToLast()
                }
            }
        })
    }

    fun scrollToTop () {
        recyclerView.scrollToPosition(0)
    }

    fun scrollToLast() {
        recyclerView.smoothScrollToPosition(adapter.itemCount)
    }

    fun isOnTop() : Boolean {
        return  scrollType == ScrollType.FIRST
    }

    fun canScroll() : Boolean {
        return if (layoutManager.orientation == RecyclerView.VERTICAL)
            (recyclerView.canScrollVertically(-1) || recyclerView.canScrollVertically(1))
        else
            (recyclerView.canScrollHorizontally(-1) || recyclerView.canScrollHorizontally(1))
    }

    fun scrollToPosition (index : Int) {
        // An offset of 0 places the item at the start edge of the list.
        layoutManager.scrollToPositionWithOffset(index, 0)
    }

    /**
     * Each emission from source() replaces the adapter's data.
     */
    override fun onData(data : Collection<T>) {
        adapter.setDataSource(data)
    }

    protected open fun onScrollToFirst(){}

    protected open fun onScrollToLast(){}

    protected open fun onDataChanged(data: Collection<T>){}
}
