/*
 * Lists reactions, building each row holder from view_reaction_item and handing it the
 * selectAction, which receives a String and Int pair.
 */
package drataren.workmates.kotlin.share.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.holder.ReactionViewHolder
import drataren.workmates.kotlin.share.model.ReactionUIModel

class ReactionAdapter(private val selectAction: IAction1<Pair<String, Int>>) : DetectRecyclerAdapter<ReactionUIModel, ReactionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionViewHolder {
        return ReactionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout
                .view_reaction_item, parent, false), selectAction)
    }

    /**
     * Always answers false to the base class's hasDetectChanged check.
     */
    override fun hasDetectChanged(): Boolean {
        return false
    }
}
