/*
 * Carries an error code, plus optional verification details, out of a failed action. The
 * constructor sets only errorCode, and every other field stays null until a caller assigns it.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

import java.util.List;

import drataren.workmates.account.model.VerificationItem;

public class ActionThrowable extends Throwable {
    public List<VerificationItem> verificationTypes;
    public String verificationEmail;
    public String errorCode;
    public String lostAccessVerificationUrl;
    public String setupTwoStepVerificationUrl;
    public String userId;
    public String newPassword;

    public ActionThrowable(String errorCode) {
        this.errorCode = errorCode;
    }
}
