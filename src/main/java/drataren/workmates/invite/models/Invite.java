/*
 * Holds one invitation's recipient, stored in To exactly as given.
 */
package drataren.workmates.invite.models;

public class Invite{
    public String To;
    public Invite(String to){
        To = to;
    }
}
