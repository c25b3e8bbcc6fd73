/*
 * Names which state a view shows, such as loading, no connection or an empty search.
 */
package drataren.workmates.shared.model;

public enum ShowType {
    LIST,
    EMPTY,
    LOADING,
    NO_INTERNET,
    EMPTY_SEARCH
}
