/*
 * Sign-up profile data: the sign-up type, first and last names, an avatar, and a string map of
 * header values.
 */
package drataren.workmates.account.model;

import java.util.Map;

import drataren.workmates.account.business.AccountHelper;

public class SignupProfileModel {
    public AccountHelper.SignUpType type;

    public String firstName;

    public String avatar;

    public Map<String, String> office365Header;

    public String lastName;
}
