/*
 * Body of the sign-up PUT, serialized to JSON and built when the privacy policy is accepted.
 */
package drataren.workmates.company.models;

import java.io.Serializable;

public class SignUpModel implements Serializable {
    public String email;
    public String signupFlow;
    public String privacyPolicyId;
    public boolean isPrivacyPolicyAccepted;
}
