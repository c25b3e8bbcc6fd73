/*
 * Three sync modes: latest, more and changed, with no attached behaviour.
 */
package drataren.workmates.kotlin.share.model

enum class SyncType {
    LATEST,
    MORE,
    CHANGED
}
