/*
 * A response code plus an email-verified flag that starts false rather than null.
 */
package drataren.workmates.account.model;

public class EmailExistCheckingResult {
    public int responseCode;
    public Boolean isEmailVerified = false;
}
