/*
 * Holds the kudos store state as a value: each update returns a copy with one field replaced, or
 * this same instance when the input is null.
 */
package drataren.workmates.kotlin.kudos.store

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem
import drataren.workmates.kotlin.kudos.model.KudosPointModel

class KudosState : IJsonState {
    /**
     * Marked transient, so serializers that honour transient fields leave it out of persisted
     * state.
     */
    @Transient
    var pointModel: KudosPointModel? = null
    var badges = ImmutableList<KudosBadgeItem?>()
    /**
     * Shallow copy that shares the same pointModel and badges references as this.
     */
    private fun cloneState(): KudosState {
        val res = KudosState()
        res.pointModel = pointModel
        res.badges = badges
        return res
    }

    fun updateBadges(data: List<KudosBadgeItem?>?): KudosState {
        if (data == null) return this
        val res = cloneState()
        res.badges = ImmutableList<KudosBadgeItem?>(data)
        return res
    }

    fun updateKudosGroupPoints(model: KudosPointModel?): KudosState {
        if (model == null) return this
        val res = cloneState()
        res.pointModel = model
        return res
    }
}
