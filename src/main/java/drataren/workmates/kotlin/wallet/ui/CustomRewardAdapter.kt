/*
 * Supplies RewardViewHolder rows for a list of RewardUIModel items; the DetectRecyclerAdapter base
 * is typed with both, and only holder creation is written here.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.kotlin.wallet.model.RewardUIModel

/**
 * Custom reward tiles; a tap on a tile opens its detail screen.
 */
class CustomRewardAdapter : DetectRecyclerAdapter<RewardUIModel, RewardViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        // The parent supplies layout parameters, but the view is not attached to it: RecyclerView
        // adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_custom_reward_item, parent, false)
        return RewardViewHolder(view)
    }
}
