/*
 * Wraps a sort bar that shows the sort field label, an arrow rotated for direction and a list or
 * grid icon, and forwards clicks to actions the caller sets. Every view lookup may be null, so a
 * layout lacking one of the ids simply skips that part. bindData has to run before clicks report
 * anything, and changeSortDateText only has an effect on a date sort.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.model.SortModel
import drataren.workmates.kotlin.share.model.SortType

class SortViewHolder(private val itemView: View) {
    //views
    private val sortView: View? = itemView.findViewById(R.id.sortView)
    private val txtSort: TextView? = itemView.findViewById(R.id.txtSort)
    private val imgSort: ImageView? = itemView.findViewById(R.id.imgSort)
    private val imgView: ImageView? = itemView.findViewById(R.id.imgView)
    private var model: SortModel? = null
    private var viewAction: IAction1<in SortModel>? = null
    private var sortAction: IAction1<in SortModel>? = null

    /**
     * Listeners are attached once and read the model field at click time, so they get the most
     * recently bound model; before the first bind a click reports nothing.
     */
    init {
        imgView?.setOnClickListener { model?.let { viewAction?.call(it) } }
        sortView?.setOnClickListener { model?.let { sortAction?.call(it) } }
    }

    fun setPadding(value: Int) {
        itemView.setPadding(value, value, value, value)

    }

    fun bindData(model: SortModel?) {
        this.model = model
        //sort
        txtSort?.text = when (model?.type ?: SortType.NAME) {
            SortType.DATE -> itemView.context.getString(R.string.Date)
            SortType.SIZE -> itemView.context.getString(R.string.Size)
            SortType.NAME -> itemView.context.getString(R.string.name)
        }
        //sort icon
        imgSort?.rotation = if (model != null && model.ascSort) 270f else 90f
        //view type
        imgView?.setImageResource(if (model != null && model.showAsList) R.drawable.ic_view_list else R.drawable.ic_view_module)
    }

    /**
     * Replaces the label only when the bound type is DATE; with name, size or no model the call
     * does nothing, and the next bindData puts the resource label back.
     */
    fun changeSortDateText(text: String) {
        when (model?.type ?: SortType.NAME) {
            SortType.DATE -> txtSort?.text = text
            else -> {
            }
        }
    }

    fun setViewAction(action: IAction1<in SortModel>?) {
        viewAction = action
    }

    fun setSortAction(action: IAction1<in SortModel>?) {
        sortAction = action
    }
}
