/*
 * Reads the censored words from a FeedState, giving an empty string when they are absent.
 */
package drataren.workmates.kotlin.feed.ui

import drataren.workmates.kotlin.feed.store.FeedState

internal object CensoredWordsSource : (FeedState) -> String {
    override fun invoke(it: FeedState): String = it.censoredWords ?: ""
}
