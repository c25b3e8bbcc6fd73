/*
 * Lists the states a PageItem.status can take; Published is the only one.
 */
package drataren.workmates.kotlin.page.model

enum class PageStatusType {
    Published,
}
