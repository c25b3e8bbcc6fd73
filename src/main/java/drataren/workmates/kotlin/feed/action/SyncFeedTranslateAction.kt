/*
 * Translates a feed post by flattening its visible text into one ordered list, sending it through
 * the shared translate flow, and rebuilding a FeedTranslateItem from the returned list in that
 * same order. getContents must run first, because it sets the has* flags, spotlightMap and
 * replaceMap that applyAsyncChanged reads to map each returned string back to a field. HTML-type
 * posts are sent with the html format and keep their URLs, while other posts have URLs masked
 * before translation and restored after. On failure the feed's translation is removed.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedTranslateItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.action.SyncTranslateAction
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.TranslateOptionModel
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer

class SyncFeedTranslateAction(private val feed: FeedItem, private val showFull: Boolean = true)
    : SyncTranslateAction<FeedState>(true) {
    /**
     * Maps each generated unique id to the URL it replaced in plain-text content. It stays empty
     * for HTML posts, so replaceText then returns the text unchanged.
     */
    private val replaceMap = HashMap<String, String>()
    /**
     * Maps a spotlight's position to whether its question and its answer were sent, so the rebuild
     * knows which entries used a slot in the translated list.
     */
    private val spotlightMap = HashMap<Int, Pair<Boolean, Boolean>>()

    private var hasTitle = false
    private var hasContent = false
    private var hasSpotlight = false
    private var hasPoll = false

    /**
     * The order matters: title, content, each spotlight's question then answer, then poll answers.
     * applyAsyncChanged walks the result with a single index in this same order. A blank title,
     * blank content or blank spotlight string is left out.
     */
    override fun getContents(): List<String> {
        var title = feed.title ?: ""
        var content = feed.content ?: ""

        val list = ArrayList<String>()

        val answers = feed.pollDetails?.answers
        val spotlights = feed.spotlightQuestionsAndAnswers

        // Event posts take their text from eventDetails instead, and fall back to empty strings
        // when the details are missing.
        if (feed.contentType == ContentType.CompanyEventPost) {
            title = feed.eventDetails?.title ?: ""
            content = feed.eventDetails?.description ?: ""
        }

        if (!StringHelper.isEmpty(title)) {
            hasTitle = true
            list.add(title)
        }

        if (!StringHelper.isEmpty(content)) {
            hasContent = true
            if (isFormatHtml()) {
                list.add(content)
            } else {
                // Swap urls for unique ids; replaceText puts them back
                val sb = StringBuilder(content)
                val matcher = ShareHelper.urlPattern().matcher(content)

                var index = 0
                while (matcher.find()) {
                    val key = matcher.group()
                    val value = StringHelper.getUniqueId()
                    index = sb.indexOf(key, index)
                    sb.replace(index, index + key.length, value)
                    index += value.length - key.length
                    replaceMap[value] = key
                }

                list.add(sb.toString())
            }
        }

        if (!spotlights.isNullOrEmpty()) {
            var i = 0
            for (spotlight in spotlights) {
                val hasQuestion = if (!StringHelper.isEmpty(spotlight.question)) {
                    list.add(spotlight.question)
                    true
                } else false
                val hasAnswer = if (!StringHelper.isEmpty(spotlight.answer)) {
                    list.add(spotlight.answer)
                    true
                } else false
                spotlightMap[i] = Pair(hasQuestion, hasAnswer)
                // With showFull false only the first spotlight is sent. The break comes before
                // i++, so spotlightMap holds key 0 only.
                if (!showFull) break
                i++
            }
            hasSpotlight = true
        }

        if (!answers.isNullOrEmpty()) {
            answers.forEach {
                val answer = it.content ?: ""
                if (answer.isNotEmpty()) list.add(answer)
            }
            hasPoll = true
        }

        return list
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    /**
     * Drops this feed's translation state before letting the base class choose the returned
     * ActionType.
     */
    override fun onError(throwable: Throwable): ActionType {
        // Remove translate
        RemoveFeedTranslateAction(feed).start()
        return super.onError(throwable)
    }

    override fun updateOption(option: TranslateOptionModel) {
        if (isFormatHtml()) option.format = "html"
    }

    /**
     * Stores a translate item flagged false and stamped with the feed's updatedOn time, whereas
     * applyAsyncChanged builds one flagged true.
     */
    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.updateFeedTranslation(feed, FeedTranslateItem(feed.updatedOn?.time, false))
    }

    override fun applyAsyncChanged(state: FeedState?, updated: List<String>?): FeedState? {
        if (updated.isNullOrEmpty()) return state

        var index = 0

        val translateItem = FeedTranslateItem(feed.updatedOn?.time, true)

        // index marks the last slot used. Example: with no title but some content, content =
        // updated[0]. With neither, index becomes -1, so the first spotlight or poll increment
        // lands on 0.
        when {
            hasTitle -> translateItem.title = getTranslate(index, updated)

            hasContent -> translateItem.content = replaceText(getTranslate(index, updated))
            else -> index = -1
        }

        // With both present, the title took slot 0 and the content reads slot 1.
        if (hasTitle && hasContent) {
            index++
            translateItem.content = replaceText(getTranslate(index, updated))
        }

        if (hasSpotlight) {
            val spotlights = feed.spotlightQuestionsAndAnswers
            val list = ArrayList<SpotlightQuestionAndAnswer>()

            if (!spotlights.isNullOrEmpty()) {
                var i = 0
                spotlights.forEach {
                    // Spotlights with no recorded entry, such as all but the first when showFull
                    // was false, are skipped without advancing i.
                    val map = spotlightMap[i] ?: return@forEach

                    // A missing question or answer becomes an empty string and uses no slot.
                    val question = if (map.first) {
                        index++
                        getTranslate(index, updated)
                    } else ""

                    val answer = if (map.second) {
                        index++
                        getTranslate(index, updated)
                    } else ""

                    list.add(SpotlightQuestionAndAnswer(question, answer))
                    i++
                }
            }

            translateItem.spotlights = list
        }

        if (hasPoll) {
            val list = ArrayList<String>()

            val answers = feed.pollDetails?.answers
            if (!answers.isNullOrEmpty()) {
                answers.forEach {
                    index++
                    val translate = getTranslate(index, updated)
                    if (!StringHelper.isEmpty(translate)) list.add(translate)
                }
            }

            translateItem.pollAnswers = list
        }

        return state?.updateFeedTranslation(feed, translateItem)
    }

    private fun isFormatHtml(): Boolean {
        return feed.isCompanyAnnouncement
                || feed.contentType == ContentType.AdvocacyPost
                || feed.contentType == ContentType.CompanyEventPost
    }

    private fun replaceText(text: String): String {
        var newText = text
        if (replaceMap.isEmpty()) return newText
        replaceMap.forEach { newText = newText.replace(it.key, it.value) }
        return newText
    }

    /**
     * An index out of range gives an empty string, so a shorter result list yields blanks rather
     * than an exception.
     */
    private fun getTranslate(index: Int, list: List<String>): String {
        return if (index < list.size) list[index] else ""
    }
}
