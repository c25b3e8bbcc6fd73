/*
 * Numeric codes 1–3 for result kinds; MatchedInfo stores the raw int.
 */
package drataren.workmates.inbox.model;

public enum EntityType {
    Thread(1),
    Message(2),
    Member(3);

    private final int mValue;

    EntityType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
