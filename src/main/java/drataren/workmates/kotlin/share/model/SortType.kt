/*
 * Keys a sort can use; SortModel starts with NAME.
 */
package drataren.workmates.kotlin.share.model

enum class SortType {
    NAME,
    DATE,
    SIZE
}
