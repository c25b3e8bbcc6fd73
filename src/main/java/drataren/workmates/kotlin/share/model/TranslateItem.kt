/*
 * Open holder of a time, optional content and a translated flag.
 */
package drataren.workmates.kotlin.share.model

open class TranslateItem(
    val time: Long?,
    var content: String? = null,
    var hasTranslate: Boolean = false
)
