/*
 * Drives a RecyclerView adapter from whole-list replacements. setDataSource queues a task on a
 * SequenceQueue that diffs the new list against the previous one. It then posts a main-thread
 * block that swaps the displayed list and sends the change notifications. Items are matched by
 * equality and their contents by lastChanged, so a changed item must carry a new lastChanged value
 * or its row is not rebound. Subclasses can route notifications through notifyCallBack, skip
 * diffing through hasDetectChanged, and hook in before the swap; setOnDataChanged is called after
 * it.
 */
package drataren.android.framework.common

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.ThreadHelper
import drataren.android.framework.queue.SequenceQueue

abstract class DetectRecyclerAdapter<M : IChanged, VH : RecyclerViewHolder<M>> : RecyclerView.Adapter<VH>() {
    protected var notifyCallBack: ListUpdateCallback? = null
    private var dataChangedAction: IAction1<in Collection<M>>? = null
    private val queueTask = SequenceQueue()
    private val displayData = arrayListOf<M>()
    // The list the last queued update shows once its main-thread block has run.
    private var queuedData = arrayListOf<M>()
    protected val data: ArrayList<M>
        get() = this.displayData
    /**
     * getItem returns null for index -1, so an empty list gives a null lastItem rather than an
     * exception.
     */
    val lastItem: M?
        get() = getItem(this.displayData.size - 1)
    open val firstItem: M?
        get() = getItem(0)

    override fun getItemCount(): Int = this.displayData.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val m = this.displayData[position]
        holder.bindModel(m)
        onBindHolder(holder, position)
    }

    protected open fun onBindHolder(holder: VH, position: Int) {}

    private fun detectChange(oldList: ArrayList<M>, newList: ArrayList<M>): DiffUtil.DiffResult =
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldList.size
                override fun getNewListSize(): Int = newList.size
                // Identity uses equals, so an item that equals an old one keeps its row and is
                // only checked for content changes.
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = (oldList[oldItemPosition] == newList[newItemPosition])
                // Equal lastChanged values mean no rebind, even if other fields differ.
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = (oldList[oldItemPosition].lastChanged == newList[newItemPosition].lastChanged)
            })

    /**
     * Returning false skips DiffUtil and makes every update a full notifyDataSetChanged.
     */
    protected open fun hasDetectChanged(): Boolean = true

    /**
     * Out-of-range indexes, including any index on an empty list, return null instead of throwing.
     */
    fun getItem(index: Int): M? = if (index > -1 && index < this.displayData.size) this.displayData[index] else null

    fun setDataSource(source: Collection<M>) {
        queueTask.add({
            // The copy is taken when the task runs, so the caller's later edits to its collection
            // do not reach the diff or the displayed list; the elements themselves are shared.
            val array = ArrayList(source)
            // The diff is taken against the previous update's list, which displayData holds by
            // the time this update's block runs on the main thread (the blocks run in order).
            val result = if (hasDetectChanged()) detectChange(queuedData, array) else null
            queuedData = array
            onDataChangedBackground(array)
            ThreadHelper.runMain({
                // displayData is changed only inside this main-thread block, where getItemCount
                // and onBindViewHolder also read it, so the count and the notifications stay in
                // step.
                this.displayData.clear()
                this.displayData.addAll(array)
                if (result == null)
                    this@DetectRecyclerAdapter.notifyDataSetChanged()
                else if (notifyCallBack != null) result.dispatchUpdatesTo(notifyCallBack!!)
                else result.dispatchUpdatesTo(this@DetectRecyclerAdapter)
                if (dataChangedAction != null)
                    dataChangedAction!!.call(displayData)
            })
        })
    }

    protected open fun onDataChangedBackground(list: List<M>) {

    }

    fun setOnDataChanged(action: IAction1<in Collection<M>>) {
        this.dataChangedAction = action
    }
}
