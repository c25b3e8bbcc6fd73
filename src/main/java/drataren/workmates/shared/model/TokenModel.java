/*
 * Plain data holder with public fields for a token response: user id, token, login name, password,
 * verification email and two-step verification details, on top of what ErrorModel carries.
 */
package drataren.workmates.shared.model;

import java.util.List;

import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.model.VerificationItem;

public class TokenModel extends ErrorModel {
    public String userId;
    public String token;
    public String loginUserName;
    public String password;
    public String verificationEmail;
    public String setupTwoStepVerificationUrl;
    public List<VerificationItem> twoStepVerificationTypes;
    public String lostAccessVerificationUrl;
}
