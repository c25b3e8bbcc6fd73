/*
 * A reaction-picker cell: bindData looks up the reaction's drawable with FeedHelper.getReactInfo
 * and shows it, and a tap sends Pair(react, resourceId) to selectAction.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View
import android.widget.ImageView

import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.model.ReactionUIModel

class ReactionViewHolder(view: View, selectAction: IAction1<in Pair<String, Int>>) : RecyclerViewHolder<ReactionUIModel>(view) {

    private val imgReact: ImageView = view.findViewById(R.id.imgReact)
    /**
     * Takes the second value of getReactInfo on each bind; it stays 0 before the first bind.
     */
    private var resourceId = 0

    init {
        imgReact.setOnClickListener {
            // Taps made while model is null are ignored, because apply runs on a non-null model
            // only.
            model?.apply { selectAction.call(Pair(react, resourceId)) }
        }
    }

    override fun bindData(model: ReactionUIModel) {
        resourceId = FeedHelper.getReactInfo(itemView.context, model.react).second
        imgReact.setImageResource(resourceId)
    }
}
