/*
 * Pairs an error code string with a readable error message.
 */
package drataren.workmates.account.model;

public class ErrorModel {
    public String error;

    public String errorMessage;
}
