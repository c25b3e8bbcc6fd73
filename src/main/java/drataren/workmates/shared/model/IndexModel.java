/*
 * Immutable pair of an int index and its text.
 */
package drataren.workmates.shared.model;

public class IndexModel {
    public final int index;
    public final String text;

    public IndexModel(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
