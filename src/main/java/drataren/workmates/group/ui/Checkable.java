/*
 * Contract for a checked state that can be read, set or flipped.
 */
package drataren.workmates.group.ui;

public interface Checkable {
    void toggle();
    boolean isChecked();
    void setChecked(boolean checked);
}
