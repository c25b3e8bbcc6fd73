/*
 * Server reply to the sign-up PUT; a non-null setupToken leads on to profile creation.
 */
package drataren.workmates.company.models;

import java.io.Serializable;

public class SetupTokenModel implements Serializable {
    public String setupToken;
    public String signUpRequestStatus;
}
