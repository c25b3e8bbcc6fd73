/*
 * Invitation details fetched for a sign-up token; accepting copies email and flow from it.
 */
package drataren.workmates.company.models;

import java.io.Serializable;

public class AcceptInviteModel implements Serializable {
    public String invitedEmail;
    public String signupFlow;
    public String invitationToken;
}
