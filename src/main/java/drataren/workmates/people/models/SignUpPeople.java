/*
 * Carries the fields a new account signs up with: name, position title, password and mobile phone
 * number.
 */
package drataren.workmates.people.models;

import java.io.Serializable;

public class SignUpPeople implements Serializable{
    public String lastName;
    public String password;
    public String firstName;
    public String positionTitle;
    public String mobilePhoneNumber;

    /**
     * The parameter order (first, last, title, password, phone) differs from the field declaration
     * order, so callers must follow this signature.
     */
    public SignUpPeople(String firstName, String lastName, String positionTitle, String password, String mobilePhoneNumber) {
        this.lastName = lastName;
        this.password = password;
        this.firstName = firstName;
        this.positionTitle = positionTitle;
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}
