/*
 * Shape of a JSON error reply: an error object holding a message.
 */
package drataren.workmates.invite.models;

public class InviteError {
    public Error error;

     public class Error{
        public String message;
    }
}
