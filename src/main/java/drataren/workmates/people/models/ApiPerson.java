/*
 * Holds a person's sign-up data: which of three sign-up types was used, the person's first and
 * last name, an image URL and a sign-up token. The empty constructor leaves every field null.
 */
package drataren.workmates.people.models;

public class ApiPerson {
    public SignUpType signUpType;
    public String firstName;
    public String lastName;
    public String imageUrl;
    public String signupToken;

    public ApiPerson() {

    }

    public ApiPerson(SignUpType type, String firstName, String lastName, String imageUrl, String signupToken) {
        this.signUpType = type;
        this.firstName = firstName;
        this.lastName = lastName;
        this.imageUrl = imageUrl;
        this.signupToken = signupToken;
    }

    public enum SignUpType{
        Google, Office365, OwnCredentials
    }
}
