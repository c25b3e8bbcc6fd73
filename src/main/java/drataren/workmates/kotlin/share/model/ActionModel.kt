/*
 * Holds a text, an optional value defaulting to empty, and a bold flag.
 */
package drataren.workmates.kotlin.share.model

class ActionModel(var text: String, var value: String = "", var hasBold: Boolean = false)
