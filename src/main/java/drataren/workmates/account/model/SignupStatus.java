/*
 * Wraps a single sign-up status string.
 */
package drataren.workmates.account.model;

public class SignupStatus {
    public String status;
}
