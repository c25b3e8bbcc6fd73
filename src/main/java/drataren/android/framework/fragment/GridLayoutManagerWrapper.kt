package drataren.android.framework.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The grid layout manager the library's lists use; ListDataInfo keeps it as a LinearLayoutManager.
 */
open class GridLayoutManagerWrapper(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
