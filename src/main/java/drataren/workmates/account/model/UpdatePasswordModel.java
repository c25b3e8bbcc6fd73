/*
 * Input for a password update: user id, token and new password.
 */
package drataren.workmates.account.model;

public class UpdatePasswordModel {
    public String userId;

    public String token;

    public String newPassword;
}
