/*
 * Downloads the censored word list as one string and stores it in the FeedState through
 * updateCensoredWords. The request runs inside Observable.create, so NetworkHelper.get is called
 * when the observable is subscribed.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncCensoredWordsAction : AsyncAction<FeedState, String>() {
    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    override fun executeAsync(): Observable<String> {
        return Observable.create<String> {
            val result = NetworkHelper.get(UrlHelper.censoredWordsUrl())

            if (!result.isSuccess) {
                // A failed result ends the stream with a bare Exception that carries no detail of
                // the failure.
                it.onError(Exception())
                return@create
            }

            // A null body becomes an empty string, and double quotes at either end are stripped
            // before the string is emitted.
            it.onNext((result.data ?: "").trim('"'))
            it.onComplete()
        }
    }

    override fun applyAsyncChanged(state: FeedState?, updated: String?): FeedState? {
        return state?.updateCensoredWords(updated)
    }
}
