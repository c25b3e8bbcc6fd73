/*
 * Wraps an ErrorModel in a Throwable so callers can throw it and read it back.
 */
package drataren.workmates.shared.business;

import drataren.workmates.account.model.ErrorModel;

public class ApiErrorException extends Throwable {

    public final ErrorModel model;

    public ApiErrorException(ErrorModel model){
        this.model = model;
    }
}
