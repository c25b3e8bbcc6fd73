/*
 * Extends the diffing adapter with an optional header row at position 0 and an optional footer row
 * at the end, each a single holder supplied by the caller. When a header exists, adapter positions
 * are one higher than data indexes. The installed notifyCallBack adds that offset to every diff
 * update, and getItemViewType and onBindViewHolder map positions back through getRealPosition.
 * View types -1 and -2 are reserved for the header and footer, so getViewType overrides should
 * return other values.
 */
package drataren.android.framework.common

import android.view.ViewGroup
import androidx.recyclerview.widget.ListUpdateCallback
import drataren.android.framework.database.store.IChanged

abstract class PagingDetectAdapter<M : IChanged, VH : PagingViewHolder<M>> : DetectRecyclerAdapter<M, VH>() {
    protected var header: VH? = null
    protected var footer: VH? = null

    init {
        // Diff callbacks report data indexes; each one adds one when a header is set, e.g. an
        // insert at data index 0 becomes notifyItemRangeInserted(1, count).
        this.notifyCallBack = object : ListUpdateCallback {
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                val headerP = if (header != null) position + 1 else position
                this@PagingDetectAdapter.notifyItemRangeChanged(headerP, count, payload)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                val fromP = if (header != null) fromPosition + 1 else fromPosition
                val toP = if (header != null) toPosition + 1 else toPosition
                this@PagingDetectAdapter.notifyItemMoved(fromP, toP)
            }

            override fun onInserted(position: Int, count: Int) {
                val headerP = if (header != null) position + 1 else position
                this@PagingDetectAdapter.notifyItemRangeInserted(headerP, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                val headerP = if (header != null) position + 1 else position
                this@PagingDetectAdapter.notifyItemRangeRemoved(headerP, count)
            }
        }
    }

    final override fun getItemCount(): Int {
        var count = super.getItemCount()
        // For example, three data items with both a header and a footer give a count of five.
        if (this.header != null) count++
        if (this.footer != null) count++
        return count
    }

    // -1 marks the header, -2 the footer
    final override fun getItemViewType(position: Int): Int {
        val count = itemCount
        if (position == 0 && header != null) return -1
        return if (position == count - 1 && this.footer != null) -2 else getViewType(getRealPosition(position, count))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val count = itemCount
        // The header and footer holders are never rebound here; their views show whatever the
        // caller set up.
        if (position == 0 && this.header != null) {
        } else if (position == count - 1 && this.footer != null) {
        } else {
            super.onBindViewHolder(holder, getRealPosition(position, count))
        }
    }

    /**
     * Takes an adapter position; with a header, position 0 maps to index -1 and returns null.
     */
    fun getItemAt(position: Int): M? = getItem(if (header != null) position - 1 else position)

    /**
     * The stored header or footer holder is returned itself; -1 and -2 are only requested after
     * getItemViewType found that holder non-null.
     */
    override final fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        when (viewType) {
            -1 -> return this.header!!
            -2 -> return this.footer!!
            else -> return onCreateHolder(parent, viewType)
        }
    }

    /**
     * Callers check for the footer first, so data rows take the second branch: with a header,
     * adapter position 3 maps to data index 2.
     */
    private fun getRealPosition(position: Int, count: Int): Int =
            if (position == count - 1 && footer != null) (if (header != null) position - 2 else position - 1) else (if (header != null) position - 1 else position)

    protected abstract fun onCreateHolder(parent: ViewGroup, viewType: Int): VH

    protected open fun getViewType(position: Int): Int = 0
    fun setHeaderHolder(vh: VH) {
        header = vh
    }

    fun setFooterHolder(vh: VH) {
        footer = vh
    }
}
