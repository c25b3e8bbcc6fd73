package drataren.workmates.kotlin.share.model

/**
 * Model to detect string change
 */
class PatternModel(val match: String, val text: String, val action: String, var index: Int = 0)
