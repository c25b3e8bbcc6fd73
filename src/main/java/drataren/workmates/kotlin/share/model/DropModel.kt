package drataren.workmates.kotlin.share.model

/**
 * Scale and translation of a crop view's image matrix.
 */
class DropModel(val scale: Float, val tx: Float, val ty: Float)
