/*
 * Two verification methods: email or an authentication app.
 */
package drataren.workmates.account.model;

public enum VerificationType {
    Email,
    AuthenticationApp
}
