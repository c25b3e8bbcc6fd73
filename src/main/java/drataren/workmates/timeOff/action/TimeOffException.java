/*
 * Checked exception that carries a time-off error message in a public field.
 */
package drataren.workmates.timeOff.action;

public class TimeOffException extends Exception {
    public String timeOffErrorMessage;

    public TimeOffException(String timeOffErrorMessage) {
        this.timeOffErrorMessage = timeOffErrorMessage;
    }
}
