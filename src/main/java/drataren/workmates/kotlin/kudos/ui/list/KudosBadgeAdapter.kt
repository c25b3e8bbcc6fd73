/*
 * Lists kudos badges with one selectable at a time. Every holder shares onClickAction, which moves
 * the highlight from the remembered holder to the tapped one and then informs the caller. Binding
 * repaints each holder against selectedId.
 */
package drataren.workmates.kotlin.kudos.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem

class KudosBadgeAdapter(
    private var selectedId: String?,
    private val clickAction: IAction1<KudosBadgeItem?>
) :
    DetectRecyclerAdapter<KudosBadgeItem, KudosBadgeViewHolder>() {
    private var selectedHolder: KudosBadgeViewHolder? = null
    /**
     * The old holder is repainted with the new id, which clears it unless the same row was tapped
     * again. The tapped holder is then painted as selected.
     */
    private val onClickAction = IAction2<KudosBadgeViewHolder?, KudosBadgeItem?> { item1, item2 ->
        selectedId = item2?.id
        selectedHolder?.showSelected(selectedId)

        selectedHolder = item1
        selectedHolder?.showSelected(selectedId)

        clickAction.call(item2)
    }

    override fun onBindViewHolder(holder: KudosBadgeViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // A holder that matches on bind becomes the remembered one, so a later tap can still clear
        // it after scrolling.
        if (holder.showSelected(selectedId)) {
            selectedHolder = holder
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KudosBadgeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_kudos_badge_item, parent, false)
        return KudosBadgeViewHolder(view, onClickAction)
    }
}
