/*
 * Privacy levels of a group, which match GroupFilter's open, closed and secret flags.
 */
package drataren.workmates.group.model.constants;

public enum GroupType {

    Open, Closed, Secret
}
