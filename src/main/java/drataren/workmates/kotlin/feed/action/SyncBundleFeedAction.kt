/*
 * Fetches details for bundle posts that are not yet in the state's bundle map and adds them to it.
 * executeAsync filters the given ids against the map and posts at most 20 of them.
 * applyAsyncChanged then hands the returned items to updateBundleMap.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

/**
 * Get all bundle posts with details
 */
class SyncBundleFeedAction(private val bundleIds: List<String>) : StateAsyncAction<FeedState, List<FeedItem>>() {

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncBundleFeedAction || action is SyncFeedAction
    }

    override fun cancelBefore(before: ActionBase<*>): Boolean {
        return before is SyncBundleFeedAction
    }

    override fun executeAsync(s: FeedState?): Observable<List<FeedItem>>? {
        // An empty id list returns null straight away, so no request is built.
        if (bundleIds.isEmpty()) return null
        // request at most 20 bundles which are not loaded yet
        val result = s?.bundleMap?.run {
                ArrayList<String>().apply {
                    for (bundleId in bundleIds) {
                        if (!this@run.containsKey(bundleId)) add(bundleId)
                        // The size check follows the add, so with 25 missing ids the loop stops
                        // right after the 20th. Ids that are already loaded are skipped without
                        // being counted.
                        if (size == 20) break
                    }
                }
            }?.takeIf { it.isNotEmpty() } ?: return null

        // The body carries the ids as a JSON list under postIds, with an empty string if
        // serialization gives null.
        return NetworkHelper.obsPost(UrlHelper.bundleDetailsUrl(),
                JsonHelper.jsonListString("postIds", JsonHelper.serialize(result) ?: ""),
                object : TypeToken<List<FeedItem>>() {}.type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: List<FeedItem>?): FeedState? {
        // A null state yields null. Otherwise the response, even if null, goes to updateBundleMap.
        return state?.updateBundleMap(updated)
    }

}
