/*
 * Collects sign-up input: an email, the sign-up type, API and third-party tokens, and whether the
 * tenant exists.
 */
package drataren.workmates.account.model;

import drataren.workmates.account.business.AccountHelper;

public class SignupDataModel {
    public String email;

    public AccountHelper.SignUpType type = AccountHelper.SignUpType.NONE;

    public String apiSignupToken;

    public String thirdPartyToken;

    public Boolean tenantExists;

    /**
     * Type stays NONE, and tenantExists stays null, until they are set.
     */
    public SignupDataModel(){}

    public SignupDataModel(AccountHelper.SignUpType signupType){
        type = signupType;
    }
}
