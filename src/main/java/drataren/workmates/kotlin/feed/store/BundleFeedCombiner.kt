/*
 * Turns an ordered list of bundle ids into UI models for a bundle view, keeping the order of the
 * ids. Each id is looked up in the bundle feed first and then in the channel feed. Only locally
 * existing items whose author resolves and passes the text filter are returned, each with its
 * restriction and pin-sort flag set.
 */
package drataren.workmates.kotlin.feed.store

import kotlin.jvm.functions.Function6
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState

/**
 * The sortPinPost flag is copied onto every returned model, and channelId is used for both the
 * fallback lookup and the restriction.
 */
class BundleFeedCombiner(private val channelId: String?, private val sortPinPost: Boolean) : Function6<FeedState, EmployeeState, OrganizationState, ArrayList<String>, String, PostRestrictModel, Collection<FeedUIModel>> {

    override fun invoke(
        feed: FeedState,
        employees: EmployeeState,
        org: OrganizationState,
        bundleIds: ArrayList<String>,
        filter: String,
        channels: PostRestrictModel
    ): Collection<FeedUIModel> {
        val result = mutableListOf<FeedUIModel>()
        bundleIds.forEach {
            // fall back to the channel feed when the item is not in the bundle feed
            var feedItem = feed.getBundleFeedById(it)
            if (feedItem == null) feedItem = feed.getFeedById(channelId, it)
            // Items whose isLocalExist is false are skipped without a placeholder. A repeated id
            // in bundleIds yields a repeated model.
            feedItem?.takeIf { model -> model.isLocalExist }?.let { item ->
                FeedUIModel(item, filter).apply {
                    val updateOk = updateEmployee(employees.employeeMap, feed, org)
                    if (updateOk) {
                        // A model whose author fails the filter is built but never added to the
                        // result.
                        if (EmployeeHelper.filterEmployee(this.author, filter)) {
                            FeedHelper.updateRestriction(channelId, this, channels)
                            // The qualified this is needed because the model has a property of the
                            // same name.
                            sortPinPost = this@BundleFeedCombiner.sortPinPost
                            result.add(this)
                        }
                        showBundle = false
                    }
                }
            }
        }
        return result
    }
}
