package drataren.workmates.kotlin.share.model

/**
 *  Model contain message data
 */
class LocalizeModel(
    /**
     * Value replaced in template by {0}, {1}....
     */
    var text: String? = null,
    /**
     * index of name in LocalizeModel list
     */
    var nameIndex: Int = 0
)
