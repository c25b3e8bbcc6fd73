/*
 * OAuth sign-up result: an error, a sign-up token and a tenant-exists flag that may be null.
 */
package drataren.workmates.account.model;

public class OAuthSignupResult {
    public String error;
    public String signupToken;
    public Boolean tenantExists;
}
