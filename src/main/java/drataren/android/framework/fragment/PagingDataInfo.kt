/*
 * Adds nothing of its own: it passes its recycler view, adapter and layout options, with the same
 * defaults, unchanged to ListDataInfo, so subclasses still supply source and the scroll hooks.
 */
package drataren.android.framework.fragment

import androidx.recyclerview.widget.RecyclerView
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.store.IChanged

abstract class PagingDataInfo<T: IChanged>(recyclerView: RecyclerView,
                                       adapter: DetectRecyclerAdapter<T, *>,
                                       orientation : Int = RecyclerView.VERTICAL,
                                       columnSize : Int = 0,
                                       isRevert : Boolean = false)
    : ListDataInfo<T>(recyclerView, adapter, orientation, columnSize, isRevert)
