/*
 * Adds a title, spotlight question-and-answer items and poll answers to a TranslateItem.
 */
package drataren.workmates.kotlin.feed.model

import drataren.workmates.kotlin.share.model.TranslateItem
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer

class FeedTranslateItem : TranslateItem {
    var title: String? = null

    private var spotlightItems: List<SpotlightQuestionAndAnswer>? = null
    var pollAnswers: List<String>? = null

    /**
     * Reads and writes the private spotlightItems field unchanged.
     */
    var spotlights: List<SpotlightQuestionAndAnswer>?
        get() = spotlightItems
        set(value) {
            spotlightItems = value
        }

    /**
     * Passes null as the base constructor's middle argument.
     */
    constructor(time: Long?, hasTranslate: Boolean)
            : super(time, null, hasTranslate)
}
