/*
 * Task states whose toString returns a label instead of the constant name; for example IN_REVIEW
 * prints as InReview, which also holds in string concatenation.
 */
package drataren.workmates.task.taskList.models.constants;

public enum TaskStatus {
    NONE("None"),
    CURRENT("Current"),
    PENDING("Pending"),
    SKIPPED("Skipped"),
    COMPLETED("Completed"),
    CANCELED("Canceled"),
    IN_REVIEW("InReview"),
    EXPIRED("Expired"),
    DENIED("Denied");

    private final String name;

    TaskStatus(String s) {
        name = s;
    }

    public String toString() {
        return this.name;
    }
}
