/*
 * Backs a change-password form. It keeps the three typed passwords, an optional error for the
 * screen and an online flag. isAllowSave combines all four values to decide whether saving may
 * start. The password fields start as empty strings rather than null.
 */
package drataren.workmates.people.models;

import drataren.workmates.shared.utilities.StringHelper;

public class ChangePasswordUIModel {
    public enum ChangePasswordError {CurrentAndNewPasswordIdentical,
        CurrentPasswordIsWrong}

    private String currentPassword = "";
    private String newPassword = "";
    private String confirmPassword = "";
    /**
     * Stays null until setError is called. isAllowSave never reads it.
     */
    private ChangePasswordError error;
    private boolean isOnline = false;

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * True only when online, both the current and new passwords are non-empty per
     * StringHelper.isEmpty, and the confirmation exactly equals the new password. For example,
     * online with current "a", new "Pass1" and confirm "Pass1" gives true. Confirm "pass1" gives
     * false, because String.equals is case-sensitive. A new password equal to the current one
     * still passes here.
     */
    public boolean isAllowSave(){
        return isOnline && !StringHelper.isEmpty(currentPassword) && !StringHelper.isEmpty(newPassword) && newPassword.equals(confirmPassword);
    }

    public ChangePasswordError getError() {
        return error;
    }

    public void setError(ChangePasswordError error) {
        this.error = error;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
