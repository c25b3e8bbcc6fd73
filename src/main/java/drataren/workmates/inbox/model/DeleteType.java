/*
 * Maps integer delete codes 0–3 to named delete modes.
 */
package drataren.workmates.inbox.model;

public enum DeleteType {

    None(0),
    SoftDeleteForUser(1),
    SoftDeleteInView(2),
    SoftDelete(3);

    private final int mValue;

    DeleteType(int value) {
        mValue = value;
    }

    /**
     * Linear scan over the constants; an unknown code such as 7 falls back to None.
     */
    public static DeleteType getType(int value) {
        DeleteType[] values = DeleteType.values();
        for (DeleteType type : values) {
            if (type.mValue == value) {
                return type;
            }
        }
        return None;
    }
}
