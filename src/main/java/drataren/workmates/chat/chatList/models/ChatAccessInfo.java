/*
 * Carries an access token and an application id for chat.
 */
package drataren.workmates.chat.chatList.models;

public class ChatAccessInfo {
    public String accessToken;
    public String applicationId;
}
