/*
 * Shows one row of up to three kudos backgrounds, with each cell handled by a private helper that
 * holds its item and name. Binding gives each cell its pair from the row model. A tap on a cell
 * whose image has loaded is passed up together with this row. showSelected paints every cell
 * against the current choice and reports whether any cell matched.
 */
package drataren.workmates.kotlin.kudos.ui.list

import android.view.View
import android.widget.ImageView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction2
import drataren.android.framework.function.IAction3
import drataren.workmates.R
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem
import drataren.workmates.kotlin.kudos.model.KudosBackgroundUIModel
import drataren.workmates.kotlin.kudos.store.KudosHelper

class KudosBackgroundViewHolder(view: View, selectAction: IAction3<KudosBackgroundViewHolder?, KudosBackgroundItem?, String?>) :
    RecyclerViewHolder<KudosBackgroundUIModel>(view) {
    private val holder1: KudosBackgroundHolder
    private val holder2: KudosBackgroundHolder
    private val holder3: KudosBackgroundHolder

    init {
        holder1 = KudosBackgroundHolder(view.findViewById(R.id.background1))
        holder2 = KudosBackgroundHolder(view.findViewById(R.id.background2))
        holder3 = KudosBackgroundHolder(view.findViewById(R.id.background3))

        // All three cells report through the same callback, tagged with this row so the adapter
        // can repaint it later.
        holder1.setSelectAction { item1, bgName ->
            selectAction.call(this, item1, bgName)
        }
        holder2.setSelectAction { item1, bgName ->
            selectAction.call(this, item1, bgName)
        }
        holder3.setSelectAction { item1, bgName ->
            selectAction.call(this, item1, bgName)
        }
    }

    override fun bindData(model: KudosBackgroundUIModel) {
        holder1.bindHolder(model.item1, model.bgName1)
        holder2.bindHolder(model.item2, model.bgName2)
        holder3.bindHolder(model.item3, model.bgName3)
    }

    /**
     * Each cell is evaluated into its own value before the results are combined, so all three
     * cells get repainted. A single || chain would stop at the first match and leave later cells
     * with an old highlight. For example, with cells (id a), (id b) and (empty) and selectedId b,
     * the cells give false, true, false, and the method returns true.
     */
    fun showSelected(selectedId: String?, selectedBG: String?): Boolean {
        val isSelect1 = holder1.showSelected(selectedId, selectedBG)
        val isSelect2 = holder2.showSelected(selectedId, selectedBG)
        val isSelect3 = holder3.showSelected(selectedId, selectedBG)

        return isSelect1 || isSelect2 || isSelect3
    }

    /**
     * Wraps one cell view. A cell is empty when it has neither an item nor a name, and an empty
     * cell shows no frame and ignores taps.
     */
    private class KudosBackgroundHolder(private val view: View) {
        private var model: KudosBackgroundItem? = null
        private val selectedView = view.findViewById<View>(R.id.selectedView)
        private val imgBackground = view.findViewById<ImageView>(R.id.imgBackground)
        /**
         * Becomes true only when the image loader reports a non-null result, so taps on a cell
         * whose image has not loaded are ignored.
         */
        private var hasBg: Boolean = false
        private var bgName: String? = null

        fun showSelected(selectedId: String?, selectedBG: String?): Boolean {
            val itemId = model?.id
            if (itemId == null && bgName == null
            ) {
                selectedView.setBackgroundResource(0)

                return false
            }

            // Either the item id or the name can match, but a null choice never matches. So
            // calling with (null, null) paints every filled cell as unselected.
            val isSelected = ((itemId != null && selectedId == itemId)
                    || (selectedBG != null && selectedBG == bgName))
            val bgRes = if (isSelected) R.drawable.bg_kudos_selected_bg else R.drawable.bg_kudos_unselected_bg
            selectedView.setBackgroundResource(bgRes)

            return isSelected
        }

        fun bindHolder(item1: KudosBackgroundItem?, bgName: String?) {
            this.model = item1
            this.bgName = bgName
            // Reset before loading so that a recycled cell does not accept taps based on its
            // previous image.
            hasBg = false

            if (item1 == null && bgName == null) {
                selectedView.setBackgroundResource(0)
                imgBackground.setImageDrawable(null)
                return
            }

            // The callback sets hasBg from whether the loader produced a non-null result.
            KudosHelper.loadKudosBg(imgBackground, item1?.id, bgName, item1?.cropParameters) {
                hasBg = it != null
            }
        }

        fun setSelectAction(action: IAction2<KudosBackgroundItem?, String?>) {
            view.setOnClickListener {
                // Empty cells and cells without a loaded image ignore the tap.
                if ((model == null && bgName == null) || !hasBg) {
                    return@setOnClickListener
                }

                action.call(model, bgName)
            }
        }
    }
}
