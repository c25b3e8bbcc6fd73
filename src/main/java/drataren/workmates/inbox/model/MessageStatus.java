/*
 * Maps integer status codes 0–3 to message states.
 */
package drataren.workmates.inbox.model;

public enum MessageStatus {
    None(0),
    Active(1),
    SoftDeleteInView(2),
    SoftDelete(3);

    private final int mValue;

    MessageStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear scan over the constants; an unknown code returns None, not an exception.
     */
    public static MessageStatus getStatus(int value) {
        MessageStatus[] values = MessageStatus.values();
        for (MessageStatus status : values) {
            if (status.mValue == value) {
                return status;
            }
        }
        return None;
    }
}
