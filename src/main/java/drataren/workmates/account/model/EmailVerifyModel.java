/*
 * A single email-verified flag that defaults to false rather than null.
 */
package drataren.workmates.account.model;

public class EmailVerifyModel {
    public Boolean isEmailVerified = false;
}
