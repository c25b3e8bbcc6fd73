/*
 * JSON body of the invite-link reply; its url is what InviteHelper emits.
 */
package drataren.workmates.invite.models;

public class InviteLink {
    public String url;
}
