/*
 * Lists rows of kudos backgrounds and keeps a single choice across all rows. The adapter stores
 * the chosen item id and background name, and each row it creates reports taps back to it. When a
 * row is bound, it is repainted from the stored choice, and the adapter remembers a row that holds
 * the choice so a later tap can clear it.
 */
package drataren.workmates.kotlin.kudos.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem
import drataren.workmates.kotlin.kudos.model.KudosBackgroundUIModel

class KudosBackgroundAdapter(
    private var selectedId: String?,
    private var selectedBG: String?,
    private var selectedAction: IAction2<String?, KudosBackgroundItem?>
) :
    DetectRecyclerAdapter<KudosBackgroundUIModel, KudosBackgroundViewHolder>() {
    /**
     * The row last found holding the choice. A tap clears this row before it paints the newly
     * tapped row.
     */
    private var selectedHolder: KudosBackgroundViewHolder? = null

    // The return is a new view holder with its new view,
    // ex onCreateViewHolder(ViewGroup parent, int viewType) → ViewHolder
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): KudosBackgroundViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_kudos_background_item, parent, false)

        val holder = KudosBackgroundViewHolder(view) { kudosBackgroundVH, kudosBackgroundItem, backgroundName ->
            // Clear the previous selection first so a holder that is selected again keeps its highlight
            selectedHolder?.showSelected(null, null)
            kudosBackgroundVH?.showSelected(kudosBackgroundItem?.id, backgroundName)

            // These values are stored so that rows bound later, after scrolling or recycling, find
            // the choice in onBindHolder. An item with no id leaves selectedId null, so only the
            // name can match.
            selectedId = kudosBackgroundItem?.id
            selectedBG = backgroundName
            selectedHolder = kudosBackgroundVH

            // The listener receives the stored name and the tapped item, and either may be null.
            selectedAction.call(selectedBG, kudosBackgroundItem)
        }

        return holder
    }

    override fun onBindHolder(holder: KudosBackgroundViewHolder, position: Int) {
        super.onBindHolder(holder, position)

        // A row is remembered only when one of its cells matches. If none match, selectedHolder is
        // left as it was.
        if (holder.showSelected(selectedId, selectedBG)) {
            selectedHolder = holder
        }
    }
}
