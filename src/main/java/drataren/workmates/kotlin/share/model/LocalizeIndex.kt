package drataren.workmates.kotlin.share.model

/**
 * Carries LocalizeModel's nameIndex without its text and defaults to 0.
 */
class LocalizeIndex(
    /**
     * index of name in LocalizeModel list
     */
    var nameIndex: Int = 0
)
