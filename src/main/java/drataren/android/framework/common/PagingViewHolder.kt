package drataren.android.framework.common

import android.view.View

/**
 * Marks holders usable as data, header or footer rows of PagingDetectAdapter; subclasses still
 * implement bindData.
 */
abstract class PagingViewHolder<M>(itemView: View) : RecyclerViewHolder<M>(itemView)
