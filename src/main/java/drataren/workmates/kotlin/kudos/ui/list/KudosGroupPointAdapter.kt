/*
 * Keeps a single selection across a list of group point rows. It remembers the selected group id
 * and the holder last showing it, so a tap can uncheck the old row and check the new one without
 * rebinding the list. Taps reach the adapter through the action it gives each holder in
 * onCreateViewHolder. Binding recomputes each row's state as rows are recycled.
 */
package drataren.workmates.kotlin.kudos.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.kudos.model.KudosGroupPointModel

class KudosGroupPointAdapter : DetectRecyclerAdapter<KudosGroupPointModel, KudosGroupPointViewHolder> {
    /**
     * Holder last seen showing the selection. It may since have been rebound to another row, which
     * is harmless because showSelected always works from the holder's current model.
     */
    private var selectedHolder: KudosGroupPointViewHolder? = null
    private var selectedId: String? = null
    private val selectedAction: IAction1<in KudosGroupPointModel?>

    constructor(selectedId: String?, selectedAction: IAction1<in KudosGroupPointModel?>) {
        this.selectedId = selectedId
        this.selectedAction = selectedAction
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KudosGroupPointViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_kudos_group_point_item, parent, false)
        return KudosGroupPointViewHolder(view, object : IAction2<KudosGroupPointViewHolder?, KudosGroupPointModel?> {
            override fun call(t1: KudosGroupPointViewHolder?, t2: KudosGroupPointModel?) {
                // The id is updated before either holder is refreshed, so the old holder no longer
                // matches and clears its check. Example: "A" is checked on H1 and the user taps
                // "B" on H2. selectedId becomes "B", H1.showSelected("B") returns false, and
                // H2.showSelected("B") returns true.
                selectedId = t2?.employeeGroupId
                val selected = selectedHolder
                selected?.showSelected(selectedId)
                t1?.showSelected(selectedId)
                selectedHolder = t1
                // The caller hears about the tap only after both rows have been redrawn.
                selectedAction.call(t2)
            }
        })
    }

    override fun onBindHolder(holder: KudosGroupPointViewHolder, position: Int) {
        super.onBindHolder(holder, position)
        // When a row scrolled back into view matches, the reference is restored, so this holder is
        // the one cleared on the next tap.
        if (holder.showSelected(selectedId)) {
            selectedHolder = holder
        }
    }

}
