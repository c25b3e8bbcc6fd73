/*
 * Lifecycle stages an ActionEvent can be tagged with.
 */
package drataren.android.redux.eventStore;

public enum EventType {
    BEGIN, APPLY_CHANGE, COMPLETED, ERROR
}
