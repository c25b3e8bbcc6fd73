package drataren.android.framework.fragment

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The linear layout manager the library's lists use.
 */
open class LinearLayoutManagerWrapper(context: Context?, orientation: Int, reverseLayout: Boolean)
    : LinearLayoutManager(context, orientation, reverseLayout)
