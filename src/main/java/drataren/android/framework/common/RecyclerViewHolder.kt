/*
 * Remembers the model it last bound: bindModel stores the model and then calls the subclass's
 * bindData, so model is already set inside bindData.
 */
package drataren.android.framework.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerViewHolder<M>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var model: M? = null
        protected set
    val currentModel: M?
        get() = this.model

    fun bindModel(model: M) {
        this.model = model
        bindData(model)
    }

    protected abstract fun bindData(model: M)
}
