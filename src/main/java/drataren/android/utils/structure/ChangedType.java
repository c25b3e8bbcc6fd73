/*
 * Lists the five kinds of change a ChangedSet can carry.
 */
package drataren.android.utils.structure;

public enum ChangedType {
    INIT,
    ADDED,
    UPDATED,
    ADDED_AND_UPDATED,
    REMOVED
}
