/*
 * Serializable input for creating an account: names, phone, password, token and privacy policy id.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class SignUpAccountModel implements Serializable {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String password;
    public String token;
    public String privacyPolicyId;
}
