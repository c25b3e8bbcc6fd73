/*
 * A sign-up token plus first name, last name and image URL.
 */
package drataren.workmates.account.model;

public class SignupUserInfo {

    public String signupToken;

    public String firstName;

    public String lastName;

    public String imageUrl;
}
