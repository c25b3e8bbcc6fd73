/*
 * Pairs an OAuth access token, stored as token, with an email.
 */
package drataren.workmates.invite.models;

public class OauthContactModel {
    public String token;
    public String email;

    public OauthContactModel(String accessToken, String email) {
        token = accessToken;
        this.email = email;
    }
}
