/*
 * Immutable email plus flag, carried from OpenSentIntroductionAction to the SentInstructionDialog
 * that IntroductionActivity shows.
 */
package drataren.workmates.introduction.model;

public class ChangePasswordModel {
    public final String email;
    public final boolean isFogotPassword;

    public ChangePasswordModel(String email, boolean isFogotPassword) {
        this.email = email;
        this.isFogotPassword = isFogotPassword;
    }
}
