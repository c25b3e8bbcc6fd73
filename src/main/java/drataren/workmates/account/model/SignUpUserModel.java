/*
 * Sign-up outcome: a status string, a logged-on token and an invite-all-employees flag.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class SignUpUserModel implements Serializable {
    public String signUpStatus;
    public String loggedOnToken;
    public boolean isInvitingForAllEmployeesEnabled;
}
