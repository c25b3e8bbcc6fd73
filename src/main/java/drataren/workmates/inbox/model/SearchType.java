/*
 * Chooses which search sections ThreadUISource builds; All shows both sections, capped at three
 * hits each.
 */
package drataren.workmates.inbox.model;

public enum SearchType {
    All(1),
    Message(2),
    Member(3);

    private final int mValue;

    SearchType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
